package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the Android support library's annotation (served only by Google's repository). */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}

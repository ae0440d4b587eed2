/*
 * Holds this package's Getui service permission name as a string constant.
 */
package direction.gaoguantong;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String gaoguantong = "getui.permission.GetuiService.direction.gaoguantong";

    }

}

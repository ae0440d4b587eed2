/*
 * Callback that receives the result of a successful remote call.
 */
package direction.framework.android.ro;

public interface ResultCallback<Result> {
	public void run(Result result);
}

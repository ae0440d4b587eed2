/*
 * Callback that receives the Fault of a failed remote call.
 */
package direction.framework.android.ro;

public interface FaultCallback {
	void run(Fault fault);
}

/*
 * Marks a server-side null; both the constant and toString give "null".
 */
package direction.framework.android.ro;

/**
 * 代表服务器端的null
 * 
 *
 */
public class Null {
	public static final String nul = "null";

	@Override
	public String toString() {
		return "null";
	}
	
	
}

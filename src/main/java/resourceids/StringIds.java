/*
 * Holds one fixed string resource identifier as a named integer constant.
 */
package resourceids;

public final class StringIds {

	public static final int stringA = 0x7f0d0026;
	

}

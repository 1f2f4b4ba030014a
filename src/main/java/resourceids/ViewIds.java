/*
 * Holds fixed view resource identifiers as named integer constants.
 */
package resourceids;

public final class ViewIds {

	public static final int viewA = 0x7f0a0075;
	public static final int viewB = 0x7f0a01e5;
	public static final int viewC = 0x7f0a0258;
	

}

/*
 * Holds fixed layout resource identifiers as named integer constants.
 */
package resourceids;

public final class LayoutIds {

	public static final int layoutA	= 0x7f0400d1;
	public static final int layoutB	= 0x7f0402e1;
	public static final int layoutC	= 0x7f0402e2;
	public static final int layoutD	= 0x7f0402e3;
	

}

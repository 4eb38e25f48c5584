/*
 * Holds public static final byte arrays and nothing else, with no methods and no instance state,
 * so all reading of the values happens in code that names these fields. The final modifier fixes
 * only which array each field points to; the elements stay writable, and since each array is a
 * single shared static object, a write through a field is seen by every later reader. Every table
 * begins with the value 1, and many share a common run of leading values, differing only in values
 * appended after it or left out of it.
 */
package ui;

/**
 * Constant byte shape tables.
 */
public class ShapeTables {
    
    /**
     * largeShapeA, tinyShapeA, largeShapeB and largeShapeC each hold 41 values.
     */
    public static final byte[] largeShapeA = {1,0,0,-1,0,2,0,-2,-1,1,-1,-1,-2,1,-2,-1,-3,0,-3,0,-4,-1,1,-3,1,1,1,1,2,-2,2,-2,3,0,3,-1,4,0,4,-1,5};
    /**
     * Same length as largeShapeA and the same first three values, after which the two differ.
     */
    public static final byte[] tinyShapeA = {1,0,0,-2,0,1,0,-2,-1,1,-1,-1,-2,1,-2,-1,-3,0,-3,0,-4,-2,1,0,1,2,1,-1,2,2,2,-1,3,1,3,0,4,1,4,0,5};
    public static final byte[] largeShapeB = {1,0,0,-1,0,2,0,-1,-1,-3,-1,1,-1,-2,-2,1,-2,-2,-3,0,-3,-1,-4,0,-4,-1,-5,-2,1,1,1,-1,2,1,2,-1,3,0,3,0,4};
    /**
     * Its last fifteen values equal the last fifteen of largeShapeB.
     */
    public static final byte[] largeShapeC = {1,-2,0,0,0,1,0,-2,-1,0,-1,2,-1,-1,-2,2,-2,-1,-3,1,-3,0,-4,1,-4,0,-5,-2,1,1,1,-1,2,1,2,-1,3,0,3,0,4};
    public static final byte[] largeShapeD = {1,-1,0,1,0,-2,-1,-1,-1,0,-1,1,-1,0,-2,0,-4,-1,1,0,1,-1,2,0,2,1,2,0,4};
    public static final byte[] largeShapeE = {1,-1,0,1,0,-2,1,-1,1,0,1,1,1,0,2,0,4,-1,-1,0,-1,-1,-2,0,-2,1,-2,0,-4};
    public static final byte[] largeShapeF = {1,-2,0,-1,0,1,0,2,0,-1,-1,0,-1,0,-2,1,-2,-1,-3,-1,1,0,1,0,2,1,2,-1,3};
    public static final byte[] largeShapeG = {1,-2,0,-1,0,1,0,2,0,-1,-1,0,-1,-1,-2,0,-2,0,-3,-1,1,0,1,-1,2,0,2,0,3};
    public static final byte[] largeShapeH = {1,-1,0,1,0,-1,-1,0,-1,-1,-2,1,-2,-1,-4,1,-4,0,-6,-1,1,0,1,0,2};
    public static final byte[] largeShapeI = {1,-1,0,1,0,-1,-1,0,-1,0,-2,-1,1,0,1,-1,2,1,2,-1,4,1,4,0,6};
    public static final byte[] largeShapeJ = {1,-1,0,3,0,-1,-1,0,-1,0,-2,1,-2,2,-2,-1,1,0,1,0,2,1,2,2,2};
    public static final byte[] largeShapeK = {1,-3,0,1,0,-1,-1,0,-1,-2,-2,-1,-2,0,-2,-1,1,0,1,-2,2,-1,2,0,2};
    public static final byte[] largeShapeL = {1,0,0,-2,1,-1,1,0,1,1,1,-1,2,1,2,-1,4,1,4,-1,5,0,5,0,6};
    public static final byte[] largeShapeM = {1,0,0,-1,1,0,1,-1,2,1,2,-1,4,1,4,-2,5,-1,5,0,5,1,5,0,6};
    public static final byte[] largeShapeN = {1,0,0,3,0,0,-1,2,-1,1,-2,2,-2,0,-3,0,1,2,1,1,2,2,2,0,3};
    public static final byte[] largeShapeO = {1,0,0,-3,0,-3,-1,-1,-1,-2,-2,-1,-2,-1,-3,-3,1,-1,1,-2,2,-1,2,-1,3};
    /**
     * Opens with a 33-value run, from the leading 1 through the pair 0,8, and appends the pair
     * 0,4.
     */
    public static final byte[] largeShapeP = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4};
    /**
     * Equal to the first 27 values of largeShapeP, ending at the pair 1,6.
     */
    public static final byte[] largeShapeQ = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6};
    /**
     * Equal to largeShapeP's leading 1 followed by its eighth through 33rd values, so the six
     * values after the 1 are absent.
     */
    public static final byte[] largeShapeR = {1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8};
    public static final byte[] largeShapeS = {1,0,0,-1,1,0,1,-1,2,1,2,1,3,2,4,1,5,-1,6,1,6,-1,7,0,7,0,8};
    public static final byte[] largeShapeT = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,-2,4,-2,5,-1,6,1,6,-1,7,0,7,0,8};
    /**
     * Keeps largeShapeP's 33-value run except the twelve values from -2,3 through 1,5.
     */
    public static final byte[] largeShapeU = {1,0,0,-1,1,0,1,-1,2,1,2,-1,6,1,6,-1,7,0,7,0,8};
    /**
     * Equal to largeShapeQ without the six values after its leading 1, which is also the first 21
     * values of largeShapeR.
     */
    public static final byte[] largeShapeV = {1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6};
    /**
     * From here through largeShapeAZ each table is largeShapeP's 33-value run followed by one to
     * four trailing pairs, and only those pairs tell them apart, so an edit to the run has to be
     * repeated in each of them to keep the shared prefix.
     */
    public static final byte[] largeShapeW = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,2};
    public static final byte[] largeShapeX = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,6};
    public static final byte[] largeShapeZ = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,-1,4};
    public static final byte[] tinyShapeAA = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,1,4};
    public static final byte[] largeShapeAB = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,2,0,4};
    public static final byte[] largeShapeAC = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,0,6};
    public static final byte[] largeShapeAD = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,-1,4,0,4};
    public static final byte[] largeShapeAE = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,1,4,0,4};
    public static final byte[] largeShapeAF = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,2,0,4,0,6};
    public static final byte[] largeShapeAG = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,-1,4,0,4,1,4};
    /**
     * Holds the same 35 values as largeShapeP but is a separate array object: == between them is
     * false while Arrays.equals is true, and a write to one leaves the other unchanged.
     */
    public static final byte[] largeShapeAH = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4};
    public static final byte[] largeShapeAI = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,3,-1,5};
    public static final byte[] largeShapeAJ = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,-1,3,0,5};
    public static final byte[] largeShapeAK = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,0,5};
    public static final byte[] largeShapeAL = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,-1,5};
    public static final byte[] largeShapeAM = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,-1,3};
    public static final byte[] largeShapeAN = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,0,3};
    public static final byte[] largeShapeAO = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,5};
    public static final byte[] largeShapeAP = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,-1,5};
    public static final byte[] largeShapeAQ = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,-1,3};
    public static final byte[] largeShapeAR = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,3};
    public static final byte[] largeShapeAS = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,-1,5,0,5};
    public static final byte[] largeShapeAT = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,0,3,-1,3};
    public static final byte[] largeShapeAU = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,0,3,0,5};
    public static final byte[] largeShapeAV = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,-1,3,-1,5};
    public static final byte[] largeShapeAW = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,-1,3,-1,5,-1,4};
    public static final byte[] largeShapeAX = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,0,5,-1,5,0,6};
    public static final byte[] largeShapeAY = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,0,3,-1,3,0,2};
    public static final byte[] largeShapeAZ = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8,0,4,0,3,0,5,1,4};
    
    /**
     * smallShapeA to smallShapeD hold 13 values each and share their first nine,
     * 1,0,0,-1,1,0,1,0,2.
     */
    public static final byte[] smallShapeA = {1,0,0,-1,1,0,1,0,2,-1,0,1,0};
    public static final byte[] smallShapeB = {1,0,0,-1,1,0,1,0,2,0,-1,0,3};
    public static final byte[] smallShapeC = {1,0,0,-1,1,0,1,0,2,-1,2,1,2};
    public static final byte[] smallShapeD = {1,0,0,-1,1,0,1,0,2,-1,-1,-1,3};
    /**
     * smallShapeE to smallShapeH are each the 33-value run with one pair left out, giving 31
     * values apiece: E lacks -1,6, F lacks 1,2, G lacks -1,2 and H lacks 1,6.
     */
    public static final byte[] smallShapeE = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,1,6,-1,7,0,7,0,8};
    public static final byte[] smallShapeF = {1,0,0,-1,1,0,1,-1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8};
    public static final byte[] smallShapeG = {1,0,0,-1,1,0,1,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,1,6,-1,7,0,7,0,8};
    public static final byte[] smallShapeH = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3,-2,4,2,4,-2,5,1,5,-1,6,-1,7,0,7,0,8};
    /**
     * Same eleven values as smallShapeS, which are the first eleven of the 33-value run.
     */
    public static final byte[] smallShapeI = {1,0,0,-1,1,0,1,-1,2,1,2};
    /**
     * Begins with smallShapeO's seven values and holds 19 in all.
     */
    public static final byte[] smallShapeJ = {1,0,0,-1,1,0,1,-2,4,2,4,1,3,1,5,-2,3,-2,5};
    /**
     * smallShapeK to smallShapeN hold nine values each, all opening with 1,0,0.
     */
    public static final byte[] smallShapeK = {1,0,0,1,0,0,1,0,2};
    public static final byte[] smallShapeL = {1,0,0,-1,0,-1,-1,0,-2};
    public static final byte[] smallShapeM = {1,0,0,1,0,0,-1,0,-2};
    public static final byte[] smallShapeN = {1,0,0,-1,0,-1,1,0,2};
    /**
     * smallShapeO to smallShapeR hold seven values each; O is the first seven of the 33-value run.
     */
    public static final byte[] smallShapeO = {1,0,0,-1,1,0,1};
    public static final byte[] smallShapeP = {1,0,0,-1,-1,0,-1};
    public static final byte[] smallShapeQ = {1,0,0,0,1,0,-1};
    public static final byte[] smallShapeR = {1,0,0,-1,1,-1,-1};
    /**
     * smallShapeS, U and V extend smallShapeO, Q and R by four values each, and smallShapeW, Y and
     * Z extend S, U and V by four more.
     */
    public static final byte[] smallShapeS = {1,0,0,-1,1,0,1,-1,2,1,2};
    /**
     * Begins with smallShapeP's seven values and adds three, ten in all.
     */
    public static final byte[] smallShapeT = {1,0,0,-1,-1,0,-1,-2,1,-2};
    public static final byte[] smallShapeU = {1,0,0,0,1,0,-1,1,-2,1,2};
    public static final byte[] smallShapeV = {1,0,0,-1,1,-1,-1,-1,-2,-1,2};
    public static final byte[] smallShapeW = {1,0,0,-1,1,0,1,-1,2,1,2,-2,3,1,3};
    /**
     * Begins with smallShapeP's seven values and adds eight more.
     */
    public static final byte[] smallShapeX = {1,0,0,-1,-1,0,-1,-1,-2,1,-2,-2,-3,1,-3};
    public static final byte[] smallShapeY = {1,0,0,0,1,0,-1,1,-2,1,2,1,-3,1,3};
    public static final byte[] smallShapeZ = {1,0,0,-1,1,-1,-1,-1,-2,-1,2,-2,-3,-2,3};
    
    /**
     * The fifteen tables from here to the end hold the same eleven values, opening with
     * smallShapeO's seven; each is still its own array, so a write to one is not seen through the
     * others.
     */
    public static final byte[] tinyShapeA0 = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeE0 = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeF0 = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeG0 = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeH0 = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeK = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeL = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeM = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeN = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeO = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeP = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeU = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeV = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeY0 = {1,0,0,-1,1,0,1,-1,-1,0,-1};
    public static final byte[] tinyShapeZ0 = {1,0,0,-1,1,0,1,-1,-1,0,-1};
}

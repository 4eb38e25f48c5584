/*
 * Plain data holder for one board snapshot: arrays sized for eight entries each, most with two or
 * four values per entry, plus a text label, and no behaviour.
 */
package ui;

public class BoardState {

	public int[] scores=new int[8];
	public int[][] rowTypes=new int[8][4];
	public int[][] rowFlags=new int[8][4];
	public int[][] startPoints=new int[8][2];
	public int[][] endPoints=new int[8][2];
	public int[] rowCounts=new int[8];
	public int[] colCounts=new int[8];
	public int[][] leftCells=new int[8][4];
	public int[][] rightCells=new int[8][4];
	public int[][] topCells=new int[8][2];
	public int[][] bottomCells=new int[8][2];
	public String label;

	public BoardState(){}

}

package ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Splits text into at most 16 lines no wider than wrapWidth; '|' forces a line break.
 */
public class WrappedLabel {

	public int wrapWidth;
	public int lineCount;
	
	private String lineTexts[];
	private ImageText lines[];
	
	private ImageText measurer = null;
	
	private float scaleX, scaleY;
	
	private int originX, originY;
	
	private Group parent;
	
	public WrappedLabel(String text, com.badlogic.gdx.graphics.g2d.TextureAtlas font, Group par, int wrapAmount) {
		
		lines = new ImageText[16];
		lineTexts = new String[16];
		
		measurer = null;
		
		parent = par;
		
		//width at which lines are wrapped
		wrapWidth = wrapAmount;
		// The measurer lays out a candidate line so glyph x positions can be compared with the
		// wrap width.
		measurer = new ImageText(" ", font, parent);
		
		layoutText(text,font,parent);
		
		scaleX = 1.0f;
		scaleY = 1.0f;
		
	}
	
	private void layoutText(String text, com.badlogic.gdx.graphics.g2d.TextureAtlas font, Group parent) {
		
		boolean isDone = (text.length() == 0);
		int currentLine = 0;
		int nextCut = 0;
		
		while (!isDone) {
			
			//for the new line skip the first ' '
			if ( text.charAt(nextCut) == ' ' ) {
				nextCut++;
			}
			
			//store the next full word
			StringBuilder newWord = new StringBuilder();
			
			boolean isBreakFound = false;
			int cutIndex = nextCut;
			int c = 0;
			
			// At most 384 characters are read per pass; the pass stops at the first '|'.
			while ( !isBreakFound && (c<384) && (cutIndex < text.length()) ) {
				
				if ( text.charAt(cutIndex) == '|' ) {
					//stop and pass here
					isBreakFound = true;
					// nextCut moves past the '|' so the next line starts after the break.
					nextCut++;
				} else {
					newWord.append(text.charAt(cutIndex));
				}
				
				cutIndex++;
				c++;
			}
			
			measurer.setText(newWord.toString(), font, parent);
			
			//move ahead until the first character past the wrap width is found
			int i=0;
			while ( (i<384) && (i<newWord.length()) && (measurer.images[i].getX() < wrapWidth)) i++;
			
			String w = measurer.getText();
			Actor letter = measurer.images[i];
			
			if ( (letter == null) || (letter.getX() < wrapWidth)) {
				//length is okay
			} else {
				
				//step back to the last space
				while ( (w.charAt(i)!=' ')&& (i!=0)) {
					i--; 
				}
			}
			
			//step ahead by one letter
			nextCut = nextCut+i;
			if ( (nextCut < text.length()) && ( text.charAt(nextCut) == ' ') )  {
				nextCut++;
			}
			
			//set the next string
			StringBuilder newString = new StringBuilder();
			for (int q=0; q<i; q++) {
				newString.append(w.charAt(q));
			}

			lineTexts[currentLine] = new String(newString.toString());
			
			// An empty line ends layout, so lines after it are not drawn.
			if ( lineTexts[currentLine].length() != 0) {
				//draw line if not empty
				if (lines[currentLine] == null) {
					lines[currentLine] = new ImageText(lineTexts[currentLine], font, parent);
				} else {
					lines[currentLine].setText(lineTexts[currentLine], font, parent);
				}
			} else {
				//stop completely if nothing is left
				isDone = true;
				
			}
			
			if ((nextCut >= text.length()) || (currentLine >= lines.length - 1)) {
				isDone = true;
			}

			//set to the next line - okay to set this before the reset logic below because isDone will be true before this is read
			currentLine++;
			
		}
		
		
		//undraw the rest of the lines not needed
		while (currentLine<16) {
		
			if (lines[currentLine] != null) {
				lines[currentLine].clearText();
			}
			
			lineTexts[currentLine] = null;
			
			currentLine++;
			

		}

		measurer.clearText();
		
	}
	
	private int countBreaks(String text) {
		
		int breaks = 0;
		for (int t=0; t<text.length(); t++) {
			if (text.charAt(t) == '|') {
				breaks++;
			}
		}
		
		return breaks;
	}
	
	public void highlightKeywords() {
		
		//look for the location of each keyword
		CellIndex cloudLoc = null;
		CellIndex busterLoc = null;
		CellIndex cloudBuster = null;
		
		// Search stops once "Cloud Busters" is found, or once both separate words are found.
		for (int t=0; ((t<16) && (cloudBuster == null) && (cloudLoc==null || busterLoc==null)); t++) {
			//skip lines that are not drawn
			if (lines[t] == null) {
				continue;
			}
			
			String line = lines[t].getText();
			
			if ( line.contains("Cloud Busters")) {
				cloudBuster = new CellIndex(t,line.indexOf("Cloud Busters"));
			} else {
				if ( line.contains("Cloud")) {
					cloudLoc = new CellIndex(t,line.indexOf("Cloud"));
				} else if ( line.contains("Busters")) {
					busterLoc = new CellIndex(t,line.indexOf("Busters"));
				}
			}
			
			
		}
		
		if ( cloudBuster != null ) {
			// 13, 5 and 7 are the character counts of "Cloud Busters", "Cloud" and "Busters".
			for (int t=0; t<13; t++) {
				lines[cloudBuster.row].images[cloudBuster.col+t].setColor(SpeechBubble.blue);
			}
		} else {
		
			if (cloudLoc != null) {
				for (int t=0; t<5; t++) {
					lines[cloudLoc.row].images[cloudLoc.col+t].setColor(SpeechBubble.blue);
				}
			}
			
			if (busterLoc != null) {
				for (int t=0; t<7; t++) {
					lines[busterLoc.row].images[busterLoc.col+t].setColor(SpeechBubble.blue);
				}
			}
		
		}
		
	}
	
	/**
	 * Realigns every line from the first line's y, then returns the gap from the top of the first
	 * line to the last line longer than one character.
	 */
	public int getRemainingWidth() {
		
		int maxAnchorY = 0;
		if ( lines[0] != null ) { 
			//realign all lines to the first line's y position
			setOriginY(lines[0].getY());
			maxAnchorY = (int) (lines[0].getY()+lines[0].getTextHeight());
		}
		
		//find the y position of the last line with more than one character
		int lineEnd = 0;
		for (int t=0; t<16; t++) {
			
			String line = lineTexts[t];
			
			if ( (line != null) && (line.length() > 1) ) {
				
				ImageText l = lines[t];
				
				if (l != null) {
					lineEnd = (int) l.getY();
				}
				
			}
			
		}
		
		//distance from the top of the first line down to the last line
		int pixelsRemaining = maxAnchorY - lineEnd;
		
		return pixelsRemaining;
		
	}
	
	public int getFirstLineHeight() {
		
		if (lines[0] != null) {
			return (int) (lines[0].getTextHeight()*scaleY);
		} else {
			return 0;
		}

	}

	public int getLineCount() {
		
		int rows = 0;
		for (int t=0; t<16; t++) {
			if (lines[t]!=null) {
				rows++;
			}
		}
		
		return rows;
	}
	
	
	public int getMaxLineWidth() {
		
		//find the longest line
		int lineLength = 0;
		for (int t=0; t<16; t++) {
			//skip empty lines
			ImageText l = lines[t];
			if ( (l != null) && ( lineLength < l.getTextWidth() ) ) {
				lineLength = (int) lines[t].getTextWidth();
			}
		}
		
		return lineLength;
		
	}

	public int getOriginY() {
		return originY;
	}
	
	public void setColor2(float r, float g, float b, float a) {
		
		for (int t=0; t<16; t++) {
			//skip empty lines
			
			if ( lines[t] != null ) {
				lines[t].setColor3(r, g, b, a);
			}
		}
		
	}
	
	public void setScale(float xScale, float yScale) {
		
		scaleX = xScale;
		scaleY = yScale;
		
		
		for (int t=0; t<16; t++) {
			//skip empty lines
			
			if ( lines[t] != null ) {
				lines[t].setScale2(scaleX, scaleY);
			}
			
		}
		
		measurer.setScale2(scaleX,scaleY);
		
	}

	/**
	 * lineCount holds the number of '|' breaks, not the number of drawn lines.
	 */
	public void setText(String text, com.badlogic.gdx.graphics.g2d.TextureAtlas font, Group parent, int wrapAmount) {
		
		lineCount = countBreaks(text);
		
		//undraw the previous text
		for (int t=0; t<16; t++) {
		
			//hide previous images and set to null if defined
			if (lines[t] != null ) {
				
				lines[t].setTextVisible(false);
				lines[t].clearText();
				
			}
			
			// Line slots are cleared so layoutText makes fresh ImageText objects with the new
			// parent.
			lines[t] = null;
			
		}
		
		this.parent = parent;
		setScale(scaleX,scaleY);
		
		wrapWidth = wrapAmount;
		
		layoutText(text, font, this.parent);
		
		setScale(scaleX,scaleY);
		
	}
	
	public void setVisibleLines(boolean isShown) {
		
		for (int t=0; t<16; t++) {
			if ( lines[t] != null ) {
				lines[t].setTextVisible(isShown);
			}
		}
		
	}

	public void setOriginX(float xVal) {
		
		originX = (int) xVal;
		
		for (int t=0; t<16; t++) {
			if ( lines[t] != null ) {
				lines[t].setX(xVal);
			}
		}
		
	}
	
	public void setOriginY(float yVal) {
		
		originY = (int) yVal;
		int yOffset = 0;
		
		for (int t=0; t<16; t++) {
			if ( lines[t] != null ) {
				lines[t].setY(yVal-yOffset);
				// Each following line sits 1.1 times the previous line's height lower, so line
				// spacing includes a 10% gap.
				yOffset = (int) (yOffset + lines[t].getTextHeight() * 1.1);
			}
		}
		
	}


	public void setAlpha(int layer) {
		
		for (int t=0; t<16; t++) {
			if ( lines[t] != null ) {
				lines[t].setLayer(layer);
			}
		}
		
	}
	
}

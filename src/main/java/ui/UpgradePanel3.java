/*
 * Shows an upgrade popup over a board tile: a panel stretched to fit a slot panel, with a close
 * button and a title. onTileSelected picks what a tap on a tile opens, and selectTile places the
 * panel beside the tile and fills the slots from a cost table keyed by the number in the tile's
 * level key. handleTouch then reacts to the close button, the upgrade button or a tap outside the
 * panel, and upgradeTile spends the resources and sends the nearest worker to the tile. row, col,
 * selectedTile and upgradeData are set by selectTile and read without null checks by handleTouch
 * and upgradeTile, so selectTile must run first.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

public class UpgradePanel3 {
    /**
     * Board coordinates of the tile the panel was last opened for; upgradeTile moves the worker to
     * these fields, not to its own parameters.
     */
    private int row,col;
    /**
     * Tile state of that cell; its choice picks which row of each BoardState array is shown,
     * checked and spent.
     */
    private TileState selectedTile;
    /**
     * Cost entry found by selectTile; handleTouch dereferences it on every call, so it must not be
     * null there.
     */
    private BoardState upgradeData;
    /**
     * Mirrors the last argument passed to setPanelVisible.
     */
    public boolean visible=false;
    /**
     * Indexed by the number after '-' in a level key. Only entries 11 to 16 are filled, so any
     * other index below 18 returns null, like 18 and above.
     */
    private BoardState[] upgradeTable = new BoardState[18];
    private GameScreen game;
    private Stage stage;
    public Group panelGroup;
    public Group overlayGroup;
    /**
     * Top, stretched middle and bottom pieces of the panel background, stacked downwards.
     */
    private Image topBg,middleBg,bottomBg;
    /**
     * Y of the bottom piece, cached in the constructor and again in selectTile; the slot panel is
     * placed relative to it.
     */
    private float bottomY;
    /**
     * Recomputed in selectTile from the slot panel height plus the top and bottom heights, and
     * used to keep the panel on screen.
     */
    private int panelHeight;
    private Button closeButton;
    public ResourcePanel3 slotPanel;
    public BitmapLabel titleLabel;

    /**
     * Builds all actors once; they are only attached to the stage later, by setPanelVisible.
     */
    public UpgradePanel3(GameScreen gameScreen, Stage stage) {
        this.game=gameScreen;
        this.stage=stage;
        panelGroup=new Group();
        overlayGroup=new Group();
        topBg = new Image(game.saveManager.atlas.findRegion("upgradebgt"));
        panelGroup.addActor(topBg);
        topBg.setZIndex(0);
        middleBg = new Image(game.saveManager.atlas.findRegion("upgradebgm"));
        panelGroup.addActor(middleBg);
        middleBg.setZIndex(1);
        bottomBg = new Image(game.saveManager.atlas.findRegion("upgradebgb"));
        panelGroup.addActor(bottomBg);
        topBg.setZIndex(2);
        // Centres the top piece in the camera width.
        topBg.setX(game.camera.width/2-topBg.getWidth()/2);
        // Puts the top piece just under y 720, with a gap of 2% of its height; a 100-high piece
        // lands at 720 - 102 = 618.
        topBg.setY(720.0f-topBg.getHeight()*1.02f);
        topBg.setZIndex(0);
        bottomBg.setX(topBg.getX());
        // middleBg has no position yet, so the bottom piece starts below y 0; selectTile places
        // all three pieces before the panel is shown.
        bottomBg.setY(middleBg.getY()-bottomBg.getHeight());
        bottomY=bottomBg.getY();
        panelHeight=(int)(topBg.getY()-bottomBg.getY());
        // The close button belongs to overlayGroup, which setPanelVisible adds after panelGroup,
        // so it is drawn above the background.
        closeButton = new Button(game.saveManager.atlas.findRegion("resourcex"),game.saveManager.atlas.findRegion("white"),overlayGroup, game.stageHelper);
        // The button overhangs the top-right corner by 15% of its width, since only 85% of it is
        // subtracted.
        closeButton.setX((int)(topBg.getX()+topBg.getWidth()-closeButton.getWidth()*0.85f));
        // Calls the getPanelHeight method, the sum of the three image heights, not the panelHeight
        // field.
        closeButton.setY((int)(getBottomY()+getPanelHeight()-closeButton.getWidth()*0.85f));
        closeButton.setVisible4(true);
        slotPanel = new ResourcePanel3(game,this,0);
        // Centres the slot panel on the top piece.
        slotPanel.setPanelX((int)(topBg.getX()+(topBg.getWidth()/2)-(slotPanel.getPanelWidth()/2)));
        // Raises the slot panel above the bottom piece by 21% of its own height.
        slotPanel.setPanelY((int)(getBottomY()+(slotPanel.getPanelHeight()*0.21f)));
        // Placeholder text; setTitle sets the real title when a tile is selected.
        titleLabel = new BitmapLabel("-",game.saveManager.atlas,overlayGroup);
        titleLabel.shadowOffsetX=0;
        titleLabel.shadowOffsetY=2;
        initUpgradeTable();
    }
    /**
     * Sum of the three background heights; the panelHeight field is computed from the slot panel
     * height instead.
     */
    private int getPanelHeight(){ return (int)(bottomBg.getHeight()+middleBg.getHeight()+topBg.getHeight());}
    /**
     * Each entry has rows indexed by tile choice. A row holds four (type, amount) pairs: the type
     * indexes game.randomizer.counts and the amount is compared with that stock. scores is a
     * duration passed to formatTime and scaled by 1000 into a timer, and startPoints/endPoints
     * feed the secondary slots.
     */
    private void initUpgradeTable(){
        // These defaults match the values getUpgradeData restores before its level changes.
        upgradeTable[12]=new BoardState();
        upgradeTable[12].rowCounts[2]=12;upgradeTable[12].scores[2]=7200;
        upgradeTable[12].rowTypes[2][0]=107;upgradeTable[12].rowFlags[2][0]=450;
        upgradeTable[12].rowTypes[2][1]=108;upgradeTable[12].rowFlags[2][1]=450;
        upgradeTable[12].rowTypes[2][2]=109;upgradeTable[12].rowFlags[2][2]=450;
        upgradeTable[12].rowTypes[2][3]=300;upgradeTable[12].rowFlags[2][3]=350;
        upgradeTable[12].startPoints[2][1]=301;upgradeTable[12].endPoints[2][1]=100;

        upgradeTable[13]=new BoardState();
        upgradeTable[13].rowCounts[2]=13;upgradeTable[13].scores[2]=28800;
        upgradeTable[13].rowTypes[2][0]=111;upgradeTable[13].rowFlags[2][0]=125;
        upgradeTable[13].rowTypes[2][1]=112;upgradeTable[13].rowFlags[2][1]=125;
        upgradeTable[13].rowTypes[2][2]=113;upgradeTable[13].rowFlags[2][2]=125;
        upgradeTable[13].rowTypes[2][3]=114;upgradeTable[13].rowFlags[2][3]=125;
        upgradeTable[13].startPoints[2][1]=301;upgradeTable[13].endPoints[2][1]=250;

        upgradeTable[14]=new BoardState();
        upgradeTable[14].rowCounts[2]=14;upgradeTable[14].scores[2]=43200;
        upgradeTable[14].rowTypes[2][0]=115;upgradeTable[14].rowFlags[2][0]=1000;
        upgradeTable[14].rowTypes[2][1]=116;upgradeTable[14].rowFlags[2][1]=1000;
        upgradeTable[14].rowTypes[2][2]=117;upgradeTable[14].rowFlags[2][2]=1000;
        upgradeTable[14].rowTypes[2][3]=118;upgradeTable[14].rowFlags[2][3]=1000;
        upgradeTable[14].startPoints[2][1]=301;upgradeTable[14].endPoints[2][1]=500;

        upgradeTable[11]=new BoardState();
        upgradeTable[11].rowCounts[2]=11;upgradeTable[11].scores[2]=7200;
        upgradeTable[11].rowTypes[2][0]=107;upgradeTable[11].rowFlags[2][0]=350;
        upgradeTable[11].rowTypes[2][1]=108;upgradeTable[11].rowFlags[2][1]=350;
        upgradeTable[11].rowTypes[2][2]=109;upgradeTable[11].rowFlags[2][2]=350;
        upgradeTable[11].rowTypes[2][3]=110;upgradeTable[11].rowFlags[2][3]=350;
        upgradeTable[11].startPoints[2][1]=301;upgradeTable[11].endPoints[2][1]=250;

        // Row for choice 4, which onTileSelected only opens on mark 16 tiles.
        upgradeTable[11].rowCounts[4]=11;upgradeTable[11].scores[4]=7200;
        upgradeTable[11].rowTypes[4][0]=115;upgradeTable[11].rowFlags[4][0]=1000;
        upgradeTable[11].rowTypes[4][1]=116;upgradeTable[11].rowFlags[4][1]=1000;
        upgradeTable[11].rowTypes[4][2]=117;upgradeTable[11].rowFlags[4][2]=1000;
        upgradeTable[11].rowTypes[4][3]=118;upgradeTable[11].rowFlags[4][3]=1000;
        upgradeTable[11].startPoints[4][1]=301;upgradeTable[11].endPoints[4][1]=500;

        // getUpgradeData rewrites the choice 2 row of this entry on each lookup, with these same
        // 350 amounts.
        upgradeTable[15]=new BoardState();
        upgradeTable[15].rowCounts[2]=15;upgradeTable[15].scores[2]=43200;
        upgradeTable[15].rowTypes[2][0]=111;upgradeTable[15].rowFlags[2][0]=350;
        upgradeTable[15].rowTypes[2][1]=112;upgradeTable[15].rowFlags[2][1]=350;
        upgradeTable[15].rowTypes[2][2]=113;upgradeTable[15].rowFlags[2][2]=350;
        upgradeTable[15].rowTypes[2][3]=114;upgradeTable[15].rowFlags[2][3]=350;
        upgradeTable[15].startPoints[2][1]=301;upgradeTable[15].endPoints[2][1]=500;

        upgradeTable[15].rowCounts[4]=15;upgradeTable[15].scores[4]=43200;
        upgradeTable[15].rowTypes[4][0]=115;upgradeTable[15].rowFlags[4][0]=2500;
        upgradeTable[15].rowTypes[4][1]=116;upgradeTable[15].rowFlags[4][1]=2500;
        upgradeTable[15].rowTypes[4][2]=117;upgradeTable[15].rowFlags[4][2]=2500;
        upgradeTable[15].rowTypes[4][3]=118;upgradeTable[15].rowFlags[4][3]=2500;
        upgradeTable[15].startPoints[4][1]=301;upgradeTable[15].endPoints[4][1]=1000;

        upgradeTable[16]=new BoardState();
        upgradeTable[16].rowCounts[2]=16;upgradeTable[16].scores[2]=86400;
        upgradeTable[16].rowTypes[2][0]=115;upgradeTable[16].rowFlags[2][0]=5000;
        upgradeTable[16].rowTypes[2][1]=116;upgradeTable[16].rowFlags[2][1]=5000;
        upgradeTable[16].rowTypes[2][2]=117;upgradeTable[16].rowFlags[2][2]=5000;
        upgradeTable[16].rowTypes[2][3]=118;upgradeTable[16].rowFlags[2][3]=5000;
        upgradeTable[16].startPoints[2][1]=301;upgradeTable[16].endPoints[2][1]=1000;

        upgradeTable[16].rowCounts[4]=16;upgradeTable[16].scores[4]=86400;
        upgradeTable[16].rowTypes[4][0]=115;upgradeTable[16].rowFlags[4][0]=5000;
        upgradeTable[16].rowTypes[4][1]=116;upgradeTable[16].rowFlags[4][1]=5000;
        upgradeTable[16].rowTypes[4][2]=117;upgradeTable[16].rowFlags[4][2]=5000;
        upgradeTable[16].rowTypes[4][3]=118;upgradeTable[16].rowFlags[4][3]=5000;
        upgradeTable[16].startPoints[4][1]=301;upgradeTable[16].endPoints[4][1]=2000;
    }
    /**
     * Swaps in a fresh middle image rather than resizing the old one. Example: height 300 gives a
     * 260-high middle; with the top at y 500, the middle sits at 240 and the bottom at 240 minus
     * its own height.
     */
    private void resizeMiddle(int height){
        int newHeight=height-40;
        if(middleBg!=null){
            middleBg.setVisible(false);
            // Detaches the old image so the group does not keep an extra stretched copy.
            middleBg.remove();
            middleBg=null;
        }
        middleBg = new Image(game.saveManager.atlas.findRegion("upgradebgm"));
        middleBg.setHeight(newHeight);
        panelGroup.addActor(middleBg);
        // addActor puts the new image on top, so the z-index is reset to keep it between the top
        // piece (0) and the bottom piece (2).
        middleBg.setZIndex(1);
        middleBg.setVisible(true);
        middleBg.setX(topBg.getX());
        middleBg.setY(topBg.getY()-middleBg.getHeight());
        bottomBg.setY(middleBg.getY()-bottomBg.getHeight());
        middleBg.setZIndex(1);
        bottomBg.setZIndex(2);
    }
    /**
     * When the selected tile's timer is non-zero the panel just hides. Otherwise it refreshes the
     * slots and handles the close button, the upgrade button or an outside tap, in that order of
     * priority.
     */
    public void handleTouch() {
        if(game.world.tileGrid.cells[row][col].data.timer==0) {
            // Enables each of the four slots only when stock covers its amount; with counts 400
            // against 450, that slot is disabled.
            for(int i = 0; i<4;i++){
                slotPanel.setSlotEnabled(i,game.randomizer.counts[upgradeData.rowTypes[selectedTile.choice][i]]>=upgradeData.rowFlags[selectedTile.choice][i]);
            }
            // Closing also swallows a pending upgrade click, so it cannot fire on a later call.
            if (closeButton.consumeClick()) {
                game.level.board.hideHighlights();
                setPanelVisible(false);
                slotPanel.upgradeButton.consumeClick();
                // Every closing path sets pauseFlag to true.
                game.pauseFlag =true;
                game.saveManager.playSound("xout");
            } else if(slotPanel.upgradeButton.consumeClick()){
                game.level.board.hideHighlights();
                game.pauseFlag = true;
                setPanelVisible(false);
                // With no worker available, the pet mission is shown instead of an upgrade.
                CellIndex nw=game.world.nearestWorker(row,col);
                if(nw!=null) {
                    // Looks up the cost again from the level key; for entries 12, 13 and 15 this
                    // re-applies the level changes.
                    BoardState data = getUpgradeData(selectedTile.levelKey);
                    int ch = selectedTile.choice;
                    // Upgrades at once only when all four amounts are in stock; otherwise the
                    // shortfall of each resource is passed on.
                    if (game.randomizer.canAfford(data.rowTypes[ch][0],data.rowFlags[ch][0],data.rowTypes[ch][1],data.rowFlags[ch][1],data.rowTypes[ch][2],data.rowFlags[ch][2],data.rowTypes[ch][3],data.rowFlags[ch][3]))
                    {
                        upgradeTile(row, col);
                    } else {
                        // not enough in stock: hand the missing amount of each resource to the workers
                        game.npcState.showResourceMission(
                                data.rowTypes[ch][0], data.rowFlags[ch][0] - game.randomizer.counts[data.rowTypes[ch][0]],
                                data.rowTypes[ch][1], data.rowFlags[ch][1] - game.randomizer.counts[data.rowTypes[ch][1]],
                                data.rowTypes[ch][2], data.rowFlags[ch][2] - game.randomizer.counts[data.rowTypes[ch][2]],
                                data.rowTypes[ch][3],data.rowFlags[ch][3] - game.randomizer.counts[data.rowTypes[ch][3]],
                                row, col, 18, ch,(int)topBg.getX(),(int)titleLabel.getOffsetY(),false);
                    }
                }else{
                    // Same fallback as in upgradeTile when no worker is free.
                    game.npcState.showPetMission(row,col);
                }
            }else{
                // Outside taps are only checked while the world has a tapped cell.
                if(game.world.tapCell==null){
                    return;
                }
                // Gdx.input gives y-down screen pixels; viewport.unproject converts them to world
                // coordinates, so they can be compared with actor positions.
                Vector3 touch = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
                game.camera.viewport.unproject(touch);
                // The hit area runs from the left to the right edge of the top piece, and from the
                // bottom piece's y up to the top piece's upper edge.
                if(touch.x<topBg.getX()   || touch.x>topBg.getX()+ topBg.getWidth()
                 ||touch.y<bottomBg.getY()|| touch.y>topBg.getY()+ topBg.getHeight()){
                    game.world.hideHighlights();
                    game.pauseFlag = true;
                    setPanelVisible(false);
                    // Swallows both clicks so neither fires after the panel has closed.
                    closeButton.consumeClick();slotPanel.upgradeButton.consumeClick();
                    game.saveManager.playSound("xout");
                }}
        }else{
            // A tile that is already upgrading cannot keep the panel open.
            setPanelVisible(false);
        }
    }
    /**
     * Parses "dc-12" as follows: idx stops at 2, numStr becomes "12", and entry 12 is returned. A
     * key without '-' runs charAt past the end and throws, and non-digits after it make parseInt
     * throw. The same shared object is returned each time, so callers see later changes.
     */
    public BoardState getUpgradeData(String levelkey){
        // the number after the '-' of the level key selects the table entry
        int idx=0;
        while(levelkey.charAt(idx)!='-'){
            idx++;
        }
        String numStr=new String("");idx++;
        while(idx<levelkey.length()){
            numStr=numStr+levelkey.charAt(idx);
            idx++;
        }
        int idint=Integer.parseInt(numStr);
        if(idint<18) {
            // Overwrites the shared entry on every lookup, depending on the current level. Entries 12,
            // 13 and 15 are first reset to their defaults, so levels without a change use those.
            if(idint==12){
                // Changes depend on game.currentLevel, which is read on each lookup.
                int lvl = game.currentLevel;
                upgradeTable[idint].rowTypes[2][0] = 107;upgradeTable[idint].rowTypes[2][1] = 108;upgradeTable[idint].rowTypes[2][2] = 109;upgradeTable[idint].rowTypes[2][3] = 300;
                upgradeTable[idint].rowFlags[2][0] = 450;upgradeTable[idint].rowFlags[2][1] = 450;upgradeTable[idint].rowFlags[2][2] = 450;upgradeTable[idint].rowFlags[2][3] = 350;
                // Below level 5 the fourth type is the level number; level 2 makes it 2.
                if(lvl<5) {
                    upgradeTable[idint].rowTypes[2][3] = lvl;
                }else{
                    // Levels 5 and 6 keep the defaults, level 9 switches the fourth type, and
                    // levels 7 and 8 switch all four types to 115-118.
                    if(lvl==9){upgradeTable[idint].rowTypes[2][3] = 223;}
                    if(lvl==7||lvl==8){ upgradeTable[idint].rowTypes[2][3] = 118;    }
                }
                if(lvl==3) {upgradeTable[idint].rowTypes[2][0] = 111; upgradeTable[idint].rowTypes[2][1] = 112; upgradeTable[idint].rowTypes[2][2] = 113;}
                // Level 0 lowers the amounts to 250, 250, 250 and 100, with a fourth type of 0.
                if(lvl==0){upgradeTable[idint].rowFlags[2][0] = 250;upgradeTable[idint].rowFlags[2][1] = 250;upgradeTable[idint].rowFlags[2][2] = 250;upgradeTable[idint].rowFlags[2][3] = 100;}
                if(lvl==1){                                         upgradeTable[idint].rowFlags[2][3] = 175; }
                if(lvl==7||lvl==8){ upgradeTable[idint].rowTypes[2][0] = 115;upgradeTable[idint].rowTypes[2][1] = 116;upgradeTable[idint].rowTypes[2][2] = 117; }
            }
            // Only the types are reset here; the 125 amounts are never changed.
            if(idint==13){
                int lvl = game.currentLevel;
                upgradeTable[idint].rowTypes[2][0] = 111;upgradeTable[idint].rowTypes[2][1] = 112;upgradeTable[idint].rowTypes[2][2] = 113;upgradeTable[idint].rowTypes[2][3] = 114;
                if(lvl==4) {
                    upgradeTable[idint].rowTypes[2][0] = 115;
                    upgradeTable[idint].rowTypes[2][1] = 116;
                    upgradeTable[idint].rowTypes[2][2] = 117;
                    upgradeTable[idint].rowTypes[2][3] = 118;
                }
            }
            if(idint==15){
                int lvl = game.currentLevel;
                // The entry is reset to its defaults first, so the costs are doubled once on level 4
                upgradeTable[idint].rowTypes[2][0] = 111;upgradeTable[idint].rowTypes[2][1] = 112;upgradeTable[idint].rowTypes[2][2] = 113;upgradeTable[idint].rowTypes[2][3] = 114;
                upgradeTable[idint].rowFlags[2][0] = 350;upgradeTable[idint].rowFlags[2][1] = 350;upgradeTable[idint].rowFlags[2][2] = 350;upgradeTable[idint].rowFlags[2][3] = 350;
                // On level 4 the types become 115-118 and each 350 amount becomes 700.
                if(lvl==4 && upgradeTable[idint].rowTypes[2][0] != 115) {
                    upgradeTable[idint].rowTypes[2][0] = 115;
                    upgradeTable[idint].rowFlags[2][0] = upgradeTable[idint].rowFlags[2][0]*2;
                    upgradeTable[idint].rowTypes[2][1] = 116;
                    upgradeTable[idint].rowFlags[2][1] = upgradeTable[idint].rowFlags[2][1]*2;
                    upgradeTable[idint].rowTypes[2][2] = 117;
                    upgradeTable[idint].rowFlags[2][2] = upgradeTable[idint].rowFlags[2][2]*2;
                    upgradeTable[idint].rowTypes[2][3] = 118;
                    upgradeTable[idint].rowFlags[2][3] = upgradeTable[idint].rowFlags[2][3]*2;
                }
            }
            return upgradeTable[idint];
        }else{
            return null;
        }
    }
    /**
     * Cached by the constructor and refreshed by selectTile after the middle is resized.
     */
    public float getBottomY(){return bottomY;}
    /**
     * Centres the text on the top piece and raises it by 20% of that piece's height, so topBg must
     * be placed before this is called.
     */
    public void setTitle(String h){
        ;
        titleLabel.setText(h,game.saveManager.atlas,overlayGroup);titleLabel.setScale3(1.4f,1.4f);titleLabel.setGlyphColor(GameScreen.colorYellow.r,GameScreen.colorYellow.g ,GameScreen.colorYellow.b ,GameScreen.colorYellow.a );titleLabel.setShadowColor(GameScreen.colorOrange.r,GameScreen.colorOrange.g ,GameScreen.colorOrange.b ,GameScreen.colorOrange.a );titleLabel.setLayer(1);
        titleLabel.layoutX(topBg.getX()+topBg.getWidth()/2-titleLabel.getTextWidth()/2);titleLabel.layoutY(topBg.getY()+topBg.getHeight()*.20f);
    }
    /**
     * On levels 0 to 3, a tile whose key is "dc-" followed by level+1 unlocks that world and plays
     * its dialogue. Tiles with mark 16 or 17 then show a message for choice 1, or open the panel
     * for choice 2 (and for choice 4 on mark 16) when their timer is 0.
     */
    public void onTileSelected(int row,int col){
        Cell2 cell = game.world.tileGrid.cells[row][col];
        TileState state = cell.data;
        //dialogue
        if(game.currentLevel==0&&state.levelKey.equals("dc-1")){
            game.level.progress.worldUnlocked[1]=true;game.bossState.showAt(game.settings.text1+" ",game.settings.text2,row,col);game.saveManager.playSound("7-0");
        }
        if(game.currentLevel==1&&state.levelKey.equals("dc-2")){
            game.level.progress.worldUnlocked[2]=true;game.bossState.showAt(game.settings.text1+" ",game.settings.text2,row,col);game.saveManager.playSound("8-0");
        }
        if(game.currentLevel==2&&state.levelKey.equals("dc-3")){
            game.level.progress.worldUnlocked[3]=true;game.bossState.showAt(game.settings.text1+" ",game.settings.text2,row,col);game.saveManager.playSound("9-0");
        }
        if(game.currentLevel==3&&state.levelKey.equals("dc-4")){
            game.level.progress.worldUnlocked[4]=true;game.bossState.showAt(game.settings.text1+" ",game.settings.text2,row,col);game.saveManager.playSound("10-0");
        }

        int mark = state.mark;
        if(mark==17||mark==16){
            if(state.choice==1&&mark==17) {
                String buildingName=" ";
                // The number comes from the digits left after removing what game.NON_DIGITS
                // matches, not from the '-' parsing in getUpgradeData. Unlisted numbers keep the "
                // " name.
                switch(Integer.parseInt(game.NON_DIGITS.matcher(game.world.tileGrid.cells[row][col].data.levelKey).replaceAll(""))) {
                    case 12: buildingName=game.settings.name12;break;
                    case 13: buildingName=game.settings.name13;break;
                    case 14: buildingName=game.settings.name14;break;
                    default:break;
                }
                game.bossState.showUpgrade(buildingName,game.settings.message);
            }
            if(state.choice==1&&mark==16) {
                String deposit=" ";
                switch(Integer.parseInt(game.NON_DIGITS.matcher(game.world.tileGrid.cells[row][col].data.levelKey).replaceAll(""))){
                    case 11: deposit=game.settings.name11;break;
                    case 15: deposit=game.settings.name15;break;
                    case 16: deposit=game.settings.name16;break;
                    default: break;
                }
                game.bossState.showUpgrade(deposit,game.settings.message2);
            }
            // selectTile checks the timer again and hides the panel if it is non-zero.
            if (state.choice==2&&state.timer==0) {
                selectTile(row,col);

            }
            if(mark==16) {
                if (state.choice == 4&&state.timer==0) {
                    selectTile(row,col);
                }
            }
        }



    }
    /**
     * Reads the tile's screen position, clamps the panel into view, fills it from the cost table
     * and shows it. When the level key maps to no entry, the position and sizes still change but
     * nothing is shown.
     */
    public void selectTile(int r,int c) {
        Cell2 cell = game.world.tileGrid.cells[r][c];
        TileState state = cell.data;
        if (state.timer != 0) {
            setPanelVisible(false);
        } else {
            selectedTile = state;
            row=r;
            col=c;
            panelHeight=(int)(slotPanel.getPanelHeight() + topBg.getHeight() + bottomBg.getHeight());
            // map the tile position to the 720-high screen space and keep the panel on screen
            float offsetY = cell.mainImage.getY() - game.level.camera.position.y;
            // Example: offsetY -30, viewHeight 360, cell height 64 gives (150 + 64) * 720 / 360 =
            // 428, and with a 100-high top piece finalY = 328, so the top piece ends at the tile's
            // top edge.
            int finalY = (int) (((int) (offsetY + game.level.viewHeight / 2) + cell.height) * 720 / game.level.viewHeight - topBg.getHeight());
            // The panel hangs panelHeight minus the top height below finalY, so this keeps its
            // bottom above the margin.
            if (finalY < game.camera.margin + panelHeight - topBg.getHeight()) {finalY = (int) (game.camera.margin + panelHeight - topBg.getHeight());}
            // Keeps the top piece below 720 minus the padding.
            if (finalY > 720 - game.camera.padding - topBg.getHeight()) {finalY = (int) (720 - game.camera.padding - topBg.getHeight());}
            topBg.setY(finalY);
            offsetY = cell.mainImage.getX() - game.level.camera.position.x;
            // The finalY variable is reused for x: the tile offset plus 128, scaled from the view
            // width to the camera width.
            finalY = ((int) (offsetY + game.level.viewWidth / 2) + (2 * 64)) * game.camera.width / game.level.viewWidth;
            // Clamps x so the top piece stays within the side margins.
            if (finalY < game.camera.margin) {finalY = game.camera.margin;}
            if (finalY > game.camera.width - game.camera.margin - topBg.getWidth()) {finalY = (int) (game.camera.width - game.camera.margin - topBg.getWidth());}
            topBg.setX(finalY);
            // Fits the middle to the slot panel and moves the bottom piece under it.
            resizeMiddle(slotPanel.getPanelHeight());
            bottomBg.setX(topBg.getX());
            bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
            bottomBg.setX(topBg.getX());
            upgradeData = getUpgradeData(selectedTile.levelKey);
            if (upgradeData != null) {
                String buildingName=" ";
                switch(Integer.parseInt(game.NON_DIGITS.matcher(cell.data.levelKey).replaceAll(""))) {
                    case 11: buildingName=game.settings.name11;break;
                    case 12: buildingName=game.settings.name12;break;
                    case 13: buildingName=game.settings.name13;break;
                    case 14: buildingName=game.settings.name14;break;
                    case 15: buildingName=game.settings.name15;break;
                    case 16: buildingName=game.settings.name16;break;
                    default:break;
                }
                setTitle(buildingName);
                ;
                slotPanel.setPanelVisible(true);
                // Runs again after the slot panel is made visible, and bottomY is read after that
                // so the slot panel uses the final bottom.
                resizeMiddle(slotPanel.getPanelHeight());
                bottomY=bottomBg.getY();
                slotPanel.setDangerIcon(cell.data.choice);
                slotPanel.setPanelX((int)(topBg.getX()+(topBg.getWidth()/2)-(slotPanel.getPanelWidth()/2)));
                slotPanel.setPanelY((int)(getBottomY()+(slotPanel.getPanelHeight()*0.21f)));
                slotPanel.updateUpgrade(cell.data.choice);
                for(int idx=0;idx<4;idx++) {
                    slotPanel.setTimerText(game.formatTime(upgradeData.scores[selectedTile.choice]));
                    // Each slot gets a type, an amount and whether stock covers it, matching the
                    // check in handleTouch.
                    slotPanel.setSlot(idx, upgradeData.rowTypes[selectedTile.choice][idx], upgradeData.rowFlags[selectedTile.choice][idx],  game.randomizer.counts[upgradeData.rowTypes[selectedTile.choice][idx]]>=upgradeData.rowFlags[selectedTile.choice][idx]);
                }
                // Secondary slots 0 and 1 take their start and end values from the selected
                // choice's row.
                for(int idx=0;idx<2;idx++){slotPanel.setSecondarySlot(idx,upgradeData.startPoints[selectedTile.choice][idx],upgradeData.endPoints[selectedTile.choice][idx]);}
                // Re-anchors the close button to the top-right corner of the moved top piece.
                closeButton.setX((int)(topBg.getX()+topBg.getWidth()-closeButton.getWidth()*0.85f));
                closeButton.setY((int)(topBg.getY()+topBg.getHeight()-closeButton.getWidth()*0.85f));
                setPanelVisible(true);
                game.saveManager.playSound("statue");
            }
        }
    }
    /**
     * When showing, each group is added only if it has no parent, so repeated calls do not stack
     * it; hiding detaches both groups.
     */
    public void setPanelVisible(boolean show){
        if(show){
            if(!panelGroup.hasParent()){
                stage.addActor(panelGroup);
                panelGroup.setVisible(true);
            }
            if(!overlayGroup.hasParent()){
                stage.addActor(overlayGroup);
                overlayGroup.setVisible(true);
            }
        } else {
            panelGroup.setVisible(false);
            overlayGroup.setVisible(false);
            panelGroup.remove();
            overlayGroup.remove();
        }
        // game.isTutorialDone is set to the same flag as visible.
        visible=show;game.isTutorialDone=show;}
    /**
     * Acts only when the tile is idle and a worker is found; otherwise it does nothing or shows
     * the pet mission.
     */
    public void upgradeTile(int row, int col){
        TileBoard board=game.world;
        Cell2 cell=board.tileGrid.cells[row][col];
        if(cell.data.timer==0) {
            CellIndex nearestWorker = board.nearestWorker(row, col);
            if(nearestWorker!=null){
                selectedTile=cell.data;
                BoardState data=getUpgradeData(selectedTile.levelKey);
                // Spends each of the four amounts of the tile's choice row.
                for(int idx=0;idx<4;idx++){game.randomizer.consume(data.rowTypes[selectedTile.choice][idx],data.rowFlags[selectedTile.choice][idx]);}
                TileState s=selectedTile;
                // Stores the chosen worker's squad and unit index on the tile.
                s.targetY=nearestWorker.row;s.targetX=nearestWorker.col;
                // The timer is stored as an absolute value of now plus the scores entry
                // times 1000. It reads upgradeData, which selectTile filled in, and not the local
                // data looked up just above.
                s.timer=game.world.now+1000*upgradeData.scores[s.choice];
                // Sends unit col of squad row to the panel's own row and col fields; from
                // handleTouch these equal the parameters.
                board.squads[nearestWorker.row].units[nearestWorker.col].moveToTile(this.row,this.col,4);
                game.saveManager.playSound("upgrade");
                // Clears the drag and placeholder flags on the upgraded cell.
                cell.dragging=false;cell.placeholderShown=false;
            } else {
                game.npcState.showPetMission(row,col);
            }
        }
    }



}

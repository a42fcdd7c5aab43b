/*
 * Drops an item 12 pixels per update until it rests at row 168 (185 minus 17), then counts
 * blinkTimer down to 0; draw shows it solid while the timer is above 20 and afterwards only on
 * even values, so it blinks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FallingItem {
    public int posX, posY, index, column, blinkTimer=25, frame;
    static public int []offsets={17,17,17,17,17,17,17,17};
    public Image sprite;

    /** Creates a new instance of FallingItem */
    public FallingItem(Image image,int pX,int pY,int row,int frame) {
        sprite=image;
        posX=pX;
        posY=pY;
        index=row;
        this.frame=frame;
        blinkTimer=25;
    }

    public void draw(Graphics g) {
        g.setClip(0,0,BallGameCanvas.screenWidth,BallGameCanvas.screenHeight);
        g.clipRect(posX,posY,17,17);
        if(blinkTimer>20||blinkTimer%2<1)
            g.drawImage(sprite,posX-frame*(offsets[frame]),posY,Graphics.TOP|Graphics.LEFT);
    }

    public void update() {
        posY+=12;
        if(posY>=185-offsets[7]){
            posY=185-offsets[7];
            if(--blinkTimer<=0)blinkTimer=0;
        }
    }
}

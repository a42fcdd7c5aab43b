/*
 * Holds one cloud platform's position and orientation and draws it from a sprite strip.
 * Orientations below 6 are 50 by 10 horizontal bars and 6 to 8 are 10 by 47 vertical bars, as the
 * sizes and lengths tables list per orientation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Cloud {
    public static final int[] sizes={10,10,10,10,10,10,47,47,47};
    public static final int[] lengths={50,50,50,50,50,50,10,10,10};
    public int posX,posY,orientation;
    public Image sprite;
    /**
     * One row per level; the ball reads each row as groups of three ints, one per cloud, and an
     * empty row gives no clouds.
     */
    public static int[][] cloudData={
        new int[0],//0
        {1,58,77,1,58,32},//1
        {0,64,33,0,0,78,0,121,78},//2
        {1,122,93,1,0,94,1,99,44,1,15,44},//3
        {2,120,53,2,6,53},//4
        {1,58,78,1,58,31,3,116,101,3,10,101},//5
        {0,97,77,6,74,80,6,74,39,6,74,-5},//6
        new int[0],//7
        {0,59,42},//8
        {1,15,45,1,111,45,3,141,103,3,66,104,3,-11,104},//9
        {6,156,58,6,98,59,6,62,59,6,6,59,8,156,2,8,98,2,8,62,4,8,6,4,1,16,96,1,108,96,1,107,57,1,14,57,
        0,108,38,0,107,2,0,15,38,0,14,2},//10
        {7,113,86,7,50,87,7,113,45,7,50,43,1,1,50,7,113,-1,7,50,-4},//11
        {1,100,84,1,25,84,5,59,118,5,121,50,5,0,49},//12
        {1,124,33,1,0,33,4,61,57,2,80,103,2,33,103},//13
        {0,60,75},//14
        new int[0],//15
        new int[0]//16
         };

    /** Creates a new instance of Cloud */
    public Cloud(Image image,int orientation,int pX,int pY) {
        sprite=image;
        posX=pX;
        posY=pY;
        this.orientation=orientation;
    }

    public void draw(Graphics g){
        if(orientation<6){
            g.setClip(0,0,BallGameCanvas.screenWidth,BallGameCanvas.screenHeight);
            g.clipRect(posX,posY,50,10);
            // Horizontal frames are stacked 10 pixels apart: orientation 3 draws the strip 30
            // above posY.
            g.drawImage(sprite,posX,posY-(10*orientation),Graphics.TOP|Graphics.LEFT);
        }else{
            g.setClip(0,0,BallGameCanvas.screenWidth,BallGameCanvas.screenHeight);
            g.clipRect(posX,posY,10,47);
            // Vertical frames sit side by side: orientation 7 draws the strip 10 left of posX.
            g.drawImage(sprite,posX-(10*(orientation-6)),posY,Graphics.TOP|Graphics.LEFT);
        }
    }
}

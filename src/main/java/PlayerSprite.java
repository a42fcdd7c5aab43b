/*
 * Draws and moves a sprite that patrols back and forth between minX and maxX, in one of two forms
 * chosen by state. Drawing advances the walk animation, and the shared attacking flag makes the
 * next draw show one attack frame and then clears it; in state 1 that frame also costs one energy
 * and a health bar is drawn.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerSprite {
    public int posX, posY, state;
    /**
     * Static, so it is shared by every instance; the first state 0 or 1 draw that sees it set
     * clears it.
     */
    public static boolean attacking=false;
    public boolean movingLeft;
    public static int[] sizes={32,60,49,60};
    public static int[] hitBoxes={20,18,15,6,7,8,4,9,16};
    private int frame;
    private int timer;
    public int energy;
    private int minX, maxX, speed;
    private Image sprite;
    private int[] lanes={15,30,45};
    private Random random=null;

    /** Creates a new instance of PlayerSprite */
    public PlayerSprite(Image image,int posX,int posY,int playerState,int energy,int moveSpeed,int minX,int maxX) {
        sprite=image;
        this.posX=posX;
        this.posY=posY;
        this.state=playerState;
        this.energy=energy;
        this.minX=minX;
        this.maxX=maxX;
        this.speed=moveSpeed;
        movingLeft=true;
        random=new Random();
    }

    public void draw(Graphics g) {
        switch(state){
            case 0:
                if(!attacking){
                    g.setClip(0,0,BallGameCanvas.screenWidth,BallGameCanvas.screenHeight);
                    g.clipRect(posX,posY,32,49);
                    // State 0 uses 32 by 49 cells: frame/2 walks cells 0 to 2 and energy picks the
                    // row, so energy 3 uses row 0 and energy 1 row 2; the attack cell is column 3,
                    // one row lower.
                    g.drawImage(sprite,posX-32*(frame/2),posY-(3-energy)*49,Graphics.TOP|Graphics.LEFT);
                    frame++;
                    if(frame>5)frame=0;
                } else{
                    g.setClip(0,0,BallGameCanvas.screenWidth,BallGameCanvas.screenHeight);
                    g.clipRect(posX,posY,32,49);
                    g.drawImage(sprite,posX-32*3,posY-(3-energy+1)*49,Graphics.TOP|Graphics.LEFT);
                    attacking=false;
                }
                break;
            case 1:
                // State 1 uses 60-pixel cells; facing right selects the second sprite row and
                // shifts both clip and image 25 pixels left, frame/2 walks cells 0 to 3, and the
                // attack is cell 4.
                int rightFacing=0;
                if(movingLeft)rightFacing=0;
                else rightFacing=1;
                if(!attacking){
                    g.setClip(0,0,BallGameCanvas.screenWidth,BallGameCanvas.screenHeight);
                    g.clipRect(posX-rightFacing*25,posY,60,60);
                    g.drawImage(sprite,posX-rightFacing*25-60*(frame/2),posY-rightFacing*60,Graphics.TOP|Graphics.LEFT);
                    frame++;
                    if(frame>7)frame=0;
                } else{
                    g.setClip(0,0,BallGameCanvas.screenWidth,BallGameCanvas.screenHeight);
                    g.clipRect(posX-rightFacing*25,posY,60,60);
                    g.drawImage(sprite,posX-rightFacing*25-60*4,posY-rightFacing*60,Graphics.TOP|Graphics.LEFT);
                    if(energy>0)energy--;
                    attacking=false;
                }
                //health bar
                g.setClip(0,0,BallGameCanvas.screenWidth,BallGameCanvas.screenHeight);
                g.setColor(0x000000);
                g.drawRect(posX+4,posY+5,25,1);
                g.setColor(0xf63805);
                // The fill is energy/2 pixels wide, so energy 50 fills the 25-pixel outline and
                // energy 20 fills 10.
                g.fillRect(posX+5,posY+6,energy/2,1);
                break;
        }

    }

    public void update() {

        if(movingLeft){
            posX-=speed;
            // posX is not clamped, so it can pass minX or maxX by up to speed minus 1 before
            // turning.
            if(posX<=minX){
                movingLeft=false;
                // In state 1 each turn moves the sprite to a random lane y of 15, 30 or 45.
                if(state==1){
                    // Math.abs of the remainder keeps the index within 0 to 2 for any nextInt.
                    int index=Math.abs(random.nextInt()%3);
                    posY=lanes[index];
                }
            }
        }else{
            posX+=speed;
            if(posX>=maxX){
                movingLeft=true;
                if(state==1){
                    int index=Math.abs(random.nextInt()%3);
                    posY=lanes[index];
                }
            }
        }

    }
}

/*
 * Moves one ball in fixed point with 8 fractional bits: update adds gravity, moves the ball,
 * bounces it off the canvas's cloud objects, then clamps it to the screen edges, and draw blits
 * its cell from a 31-pixel sprite grid. The type picks the ball's size from levelData row 16 and
 * its speeds, and the constructor sets the launch velocity.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BouncingBall {
    /**
     * Entries 0 to 3 are sideways speeds and 4 to 7 upward launch speeds per type, in 1/256 pixel
     * per update, so type must be 0 to 3; type 0 moves about 3.9 pixels sideways per update.
     */
    private int[] speeds={1000,960,930,900,3600,3200,2800,2400};
    int velX=0,velY=0,accelX=0;
    public int xFixed,yFixed;
    /**
     * With type 0's launch of -3600 the ball rises for about 17 updates (3600/210) before it
     * starts falling.
     */
    int gravity=210;
    /**
     * Only row 16 is read here: the ball's size in pixels for each type.
     */
    public static int[][] levelData={{2,20,40,1},                      //0
    {1,140,40,-1},                      //1
    {0,66,70,1},                        //2
    {2,33,28,-1,2,109,27,1,2,72,13,-1}, //3
    {2,113,66,1,2,29,67,-1,1,66,35,1},  //4
    {1,130,18,1,1,7,18,-1},             //5
    {1,100,52,-1,0,4,26,1},             //6
    {3,9,83,1,3,29,102,1,3,52,119,1,3,112,119,-1,3,132,102,-1,
    3,150,82,-1,1,64,23,1},             //7
    {3,153,94,1,3,117,94,1,3,133,116,-1,3,101,116,-1,3,48,116,1,
    3,21,116,1,3,31,96,-1,3,8,96,-1,1,75,15,-1}, //8
    {1,127,55,1,1,26,55,-1},            //9
    {3,140,84,-1,3,24,84,1,2,121,23,-1,2,31,24,1},  //10
    {2,79,91,1,2,15,92,-1,1,9,13,1},    //11
    {1,128,19,1,1,16,20,-1},            //12
    {1,70,30,1,1,129,10,1,1,17,10,-1},  //13
    {1,115,23,-1,1,33,23,1,0,60,80,-1},   //14
    {0,66,70,1},                         //15
    {31,23,12,7}                        //16 ball size by type
    };
    public Image sprite;
    public int xDirectionMult,type,row,direction=-1;
    private boolean inited=false;
    public int stage,anchor;

    /** Creates a new instance of BouncingBall */
    public BouncingBall(Image image,int type,int row,int direction,int x,int y) {
        sprite=image;
        this.type=type;
        this.row=row;
        this.direction=direction;
        // x=20 becomes 5120.
        xFixed=x<<8;//*256;
        yFixed=y<<8;
        inited=false;
        velX=0;
        velY=0;
        accelX=0;
        gravity=210;
        // Direction 1 launches right and any other value left; the vertical speed is negative, so
        // the ball starts upward.
        setVelocity((direction==1)?speeds[type]:-speeds[type], -speeds[type+4]);

    }

    public void draw(Graphics g) {
        g.setClip(0,0,BallGameCanvas.screenWidth,BallGameCanvas.screenHeight);
        // Offsets the sheet so cell (type,row) fills the 31-pixel clip: type 2, row 1 draws the
        // image 62 left and 31 above the ball.
        g.clipRect(xFixed>>8,yFixed>>8,31,31);
        g.drawImage(sprite,(xFixed>>8)-31*type,(yFixed>>8)-31*row,Graphics.TOP|Graphics.LEFT);
    }

    private void checkCloudHit(){
        try{
            // One cloud per three ints of the level's cloud data, and null slots are skipped. The
            // first hit moves the ball just outside the cloud, reverses one velocity and returns,
            // so at most one cloud acts per update.
            for(int k=0;k<Cloud.cloudData[BallGameCanvas.level].length/3;++k){
                //if cloud isnt broken...
                if(BallGameCanvas.cloudObjects[k]!=null){
                    //and it belongs to horizontal orientations...
                    if(BallGameCanvas.cloudObjects[k].orientation<6){
                        //and it is overlapping...
                        if((xFixed>>8)+levelData[16][type]>BallGameCanvas.cloudObjects[k].posX&&(xFixed>>8)<(BallGameCanvas.cloudObjects[k].posX+50)){
                            // A rising ball whose top is inside the 10-pixel band is put just
                            // below it; a falling one whose bottom has reached the top is set on
                            // it.
                            if((yFixed>>8)<=BallGameCanvas.cloudObjects[k].posY+10&&(yFixed>>8)+levelData[16][type]>BallGameCanvas.cloudObjects[k].posY&&velY<0){
                                yFixed=(BallGameCanvas.cloudObjects[k].posY+10)<<8;
                                velY=-velY;
                                return;
                            }else if((yFixed>>8)+levelData[16][type]>=BallGameCanvas.cloudObjects[k].posY&&(yFixed>>8)<(BallGameCanvas.cloudObjects[k].posY+10)&&velY>0){
                                yFixed=(BallGameCanvas.cloudObjects[k].posY-(levelData[16][type]))<<8;
                                velY=-velY;
                                return;
                            }
                        }
                    }else{
                        // Vertical clouds: hitting either side also turns upward motion downward.
                        if((yFixed>>8)+levelData[16][type]>BallGameCanvas.cloudObjects[k].posY&&(yFixed>>8)<(BallGameCanvas.cloudObjects[k].posY+50)){
                            if((xFixed>>8)<BallGameCanvas.cloudObjects[k].posX+10&&((xFixed>>8)+levelData[16][type])>=BallGameCanvas.cloudObjects[k].posX&&velX>0) {
                                if(velY<0)velY=-velY;
                                xFixed=((BallGameCanvas.cloudObjects[k].posX-levelData[16][type])<<8);
                                velX=-velX;
                                return;
                            }else if(((xFixed>>8)+levelData[16][type])>BallGameCanvas.cloudObjects[k].posX&&(xFixed>>8)<=(BallGameCanvas.cloudObjects[k].posX+10)&&velX<0) {
                                if(velY<0)velY=-velY;
                                xFixed=((BallGameCanvas.cloudObjects[k].posX+10)<<8);
                                velX=-velX;
                                return;
                            }
                        }
                    }
                }
            }
        }catch(Exception e){System.out.println("hitClouds:,"+e);}
    }

    public void update() {
        velY+=gravity;
        velX+=accelX;
        xFixed+=velX;
        yFixed+=velY;

        // Edges are checked after clouds, so an edge clamp wins over a cloud placement; only one
        // edge branch runs per update.
        checkCloudHit();

        if (yFixed<0) {              //top of screen
            velY=-velY;
            yFixed=0;
        } else if ((yFixed>>8)>=(180-levelData[16][type])) {
        //bottom of Screen
            yFixed=((180-levelData[16][type])<<8);
            // Landing resets the upward speed to the launch speed rather than reflecting it, so
            // each floor bounce reaches the same height; type 0 lands at row 149.
            setVelocity(velX, -speeds[type+4]);
        } else if (xFixed<=0) {        //left of screen
            // velY also flips on the left wall only when direction is 1, and on the right wall
            // only when it is -1.
            if (direction==1) velY=-velY;
            velX=-velX;
            xFixed=0;
        } else if ((xFixed>>8)>(BallGameCanvas.screenWidth-levelData[16][type])){
                                            //right of screen
            if (direction==-1) velY=-velY;
            velX=-velX;
            xFixed=((BallGameCanvas.screenWidth-levelData[16][type])<<8);
        }
    }
    //set velocity function
    private void setVelocity(int vX, int vY) {
        velX=vX;
        velY=vY;
    }
}

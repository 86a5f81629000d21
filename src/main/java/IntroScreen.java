import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class IntroScreen {  
    private BrickBreakerCanvas screen; 
    /**
     * These flags are static, so their values outlive any one IntroScreen instance.
     */
    private static boolean soundOn=false;
    private static boolean running=true;
    private static boolean showingSplash=true; 
    private static boolean showingSoundAsk=true;
    private Image logoImage;//第一种开始页面
    private Image soundAskImage;
    private Image logo51Image=null,logo52Image=null,bgImage=null;
    private Image[] logoImages;
    private long lastFrameTime=0L; 
    private Player player;
    private static int minFrameMillis=40;
    /**
     * Row of sequence drawn now, advanced only by play and read by paint.
     */
    private static int frameIndex=0;
    /**
     * Base x of the three columns. The drawn x is columnX[i]+2+width/8, so column 1 on a 176 wide
     * screen is 88+2+22 = 112.
     */
    private int[] columnX={35,88,140};
    /**
     * Y offsets for the image codes from 0 to 4, added to 100+height/6 when drawing.
     */
    private int[] offsets={16,14,5,1,-3,-2,2};
    /**
     * Only meaningful with image code 5: 18 draws logo51, 15 draws logo5 and -2 draws logo52. 0
     * matches none of them, so that column is blank.
     */
    private int[] rowCodes={18,15,-2,0};
    // 每帧: 三列各自的(图片序号, y偏移), 然后是帧时长
    private int[][]sequence={   
                        {2,offsets[6],0,offsets[6],1,offsets[6],500},         
                        {2,offsets[2],0,offsets[2],1,offsets[2],minFrameMillis},          
                        {2,offsets[1],0,offsets[1],1,offsets[1],minFrameMillis},
                        {2,offsets[0],0,offsets[0],1,offsets[0],minFrameMillis,2},
                        
                        {-1,rowCodes[0],-1,rowCodes[0],-1,rowCodes[0],minFrameMillis},
                        {-1,rowCodes[0],5,rowCodes[0],-1,rowCodes[0],minFrameMillis},      
                        {-1,rowCodes[0],5,rowCodes[1],-1,rowCodes[0],minFrameMillis},
                        {-1,rowCodes[0],5,rowCodes[2],-1,rowCodes[0],minFrameMillis},   
                        {-1,rowCodes[0],5,rowCodes[3],-1,rowCodes[0],minFrameMillis},
                        {-1,rowCodes[0],5,rowCodes[0],-1,rowCodes[0],minFrameMillis},   //9
                        {-1,rowCodes[0],5,rowCodes[1],5,rowCodes[0],minFrameMillis,1},
                        {-1,rowCodes[0],5,rowCodes[2],5,rowCodes[1],minFrameMillis},
                        {5,rowCodes[0],5,rowCodes[3],5,rowCodes[2],minFrameMillis},
                        {5,rowCodes[1],5,rowCodes[0],5,rowCodes[3],minFrameMillis},                                                                         
                        {5,rowCodes[2],5,rowCodes[1],5,rowCodes[0],minFrameMillis},   
                        {5,rowCodes[3],5,rowCodes[2],5,rowCodes[1],minFrameMillis},  
                        
                        {5,rowCodes[0],5,rowCodes[3],5,rowCodes[2],minFrameMillis},
                        {5,rowCodes[1],5,rowCodes[0],5,rowCodes[3],minFrameMillis},
                        {5,rowCodes[2],2,offsets[0],5,rowCodes[0],minFrameMillis},  
                        {5,rowCodes[3],2,offsets[1],5,rowCodes[1],minFrameMillis},                                               
                        {5,rowCodes[0],2,offsets[2],5,rowCodes[2],minFrameMillis},   
                        {5,rowCodes[1],2,offsets[3],5,rowCodes[3],minFrameMillis},   
                        {5,rowCodes[2],2,offsets[4],5,rowCodes[0],minFrameMillis},
                        {5,rowCodes[3],2,offsets[5],5,rowCodes[1],minFrameMillis}, 
                        {3,offsets[0],2,offsets[6],5,rowCodes[2],minFrameMillis}, 
                        {3,offsets[1],2,offsets[6],5,rowCodes[3],minFrameMillis}, 
                        {3,offsets[2],2,offsets[6],5,rowCodes[0],minFrameMillis}, 
                        {3,offsets[3],2,offsets[6],5,rowCodes[1],minFrameMillis}, 
                        {3,offsets[4],2,offsets[6],5,rowCodes[2],minFrameMillis},
                        {3,offsets[5],2,offsets[6],5,rowCodes[3],minFrameMillis}, 
                        {4,offsets[0],2,offsets[6],3,offsets[6],minFrameMillis}, 
                        {4,offsets[1],2,offsets[6],3,offsets[6],minFrameMillis}, 
                        {4,offsets[2],2,offsets[6],3,offsets[6],minFrameMillis}, 
                        {4,offsets[6],2,offsets[6],3,offsets[6],1000},
        };                 
    private int width;
    private int height;
    
    public IntroScreen(BrickBreakerCanvas screen) { 
        this.screen=screen;
        this.width=screen.screenWidth;
        this.height=screen.screenHeight;
        this.loadImages();
        try{
            // Any failure here is swallowed, so the player may be null or not prefetched
            // afterwards.
            player=Manager.createPlayer(getClass().getResourceAsStream("/sound1.mid"),"audio/midi");
            player.realize();
		    player.setLoopCount(1);
		    player.prefetch(); 
		}catch(Exception e) {}
    }
    
    private final void  loadImages(){   
        // Loading stops at the first image that fails, which leaves that image and all later ones
        // null.
        try{ //加载图片
        	logoImage=Image.createImage("/gamelogo.png"); 
        	Image.createImage("/last.png");
        	soundAskImage=Image.createImage("/soundAsk.png");
        	bgImage=Image.createImage("/bg.png");
        	logoImages=new Image[6] ;
        	for(int i=0;i<6;i++)
        		logoImages[i]=Image.createImage("/logo"+i+".png");
    
        	logo51Image=Image.createImage("/logo51.png");
        	logo52Image=Image.createImage("/logo52.png");
    	}catch(Exception e)	{
    		System.out.println("there is a error when init");
    	}	
    }
    
    public final void play(){  
        try{
            // The splash stays up for a fixed 2 s before the sound question replaces it.
            if (showingSplash){
            this. screen.repaint(); 
            Thread.sleep(2000);
            showingSplash=false;
            }
            // Polls every 200 ms until handleKey clears showingSoundAsk.
            while (showingSoundAsk){
                this.screen.repaint();
                Thread.sleep(200); 
            }//选择声音
            while (running){   
                // Sound is decided only once, on the first frame. The player is started, or closed
                // to free it.
                if (frameIndex==0){
                    try{   
                       if (soundOn){//是否播放声音
                            if(player!=null)  player.start();
                       }else{   
                            player.close();
                            player=null;     
                       }
                     }catch(Exception e){
                    }
                }
                this.screen.repaint();        
                // Element 6 of each row is that frame's duration in milliseconds.
                Thread.sleep(sequence[frameIndex][6]);
                frameIndex++;
                if (lastFrameTime!=0L){
                    long elapsedMillis=System.currentTimeMillis()-lastFrameTime;      
                    // Keeps at least minFrameMillis between two consecutive frame timestamps.
                    if (elapsedMillis<minFrameMillis)
                        Thread.sleep(minFrameMillis-elapsedMillis);   
                }
                lastFrameTime=System.currentTimeMillis();   
                if (frameIndex>=sequence.length){
                    running=false;
                }
            }
           }catch(Exception e){
        }finally{
            // Runs even if a sleep is interrupted, so resources are freed and the next screen
            // always opens.
            this.releaseImages();
            this.screen.openSubScreen();
        }
    
    }

    public final void paint(Graphics g){   
        g.setClip(0,0,width,height);
        if (showingSplash){
            g.setColor(0x00000000);
            g.setFont(screen.font);
            g.fillRect(0,0,width,height);
            g.drawImage(logoImage,width/2,height/2, Graphics.VCENTER | Graphics.HCENTER); 
        }
        else if (showingSoundAsk){
            g.setColor(0x00000000);
            g.fillRect(0,0,width,height);
            g.drawImage(logoImage,width/2,height/2, Graphics.VCENTER | Graphics.HCENTER);  
            g.drawImage(soundAskImage,0,height, Graphics.BOTTOM | Graphics.LEFT);
        }
        else if (running){
            g.setClip(0,0,g.getClipWidth(),g.getClipHeight());
         //画背景   
            g.setColor(0x00000000);
            g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());    
            g.drawImage(bgImage,width/2,height/2, Graphics.VCENTER | Graphics.HCENTER); 
            int i=0;      
            while (i<3){          
                int x=columnX[i]+2;                
                // Column i keeps its image code at index 2i and its y value at 2i+1. Code -1
                // leaves the column empty.
                if(sequence[frameIndex][i<<1]!=-1){ 
                    // Codes 3 and 4 are drawn at the left or right column's x, whatever column
                    // they appear in.
                    if (sequence[frameIndex][i<<1]==3){      
                        x=columnX[0]+2;
                    }
                    else if (sequence[frameIndex][i<<1]==4){      
                        x=columnX[2]+2;
                    } 
                    if (sequence[frameIndex][i<<1]==5){
                        int[]imageOffset={0, -1, -1};//x坐标的偏移 
                        if (sequence[frameIndex][(i<<1)+1]==rowCodes[0]){
                            g.drawImage(logo51Image,x+imageOffset[i]+width/8,73+height/6,Graphics.TOP|Graphics.HCENTER);
                        }
                        else
                            if (sequence[frameIndex][(i<<1)+1]==rowCodes[1]){
                                g.drawImage(logoImages[sequence[frameIndex][i<<1]],x+width/8,100+height/6, Graphics.VCENTER|Graphics.HCENTER);        
                            }
                            else
                                if (sequence[frameIndex][(i<<1)+1]==rowCodes[2]){
                                    g.drawImage(logo52Image,x+imageOffset[i]+width/8,72+height/6,Graphics.TOP|Graphics.HCENTER);
                                }
                    }else
                    {  
                        // For example, code 2 with offset 16 on a 208 high screen is drawn at y =
                        // 16+100+34 = 150.
                        g.drawImage(logoImages[sequence[frameIndex][i<<1]],x+width/8,sequence[frameIndex][(i<<1)+1]+100+height/6,Graphics.VCENTER|Graphics.HCENTER);        
                    }
                 }    
                i++;      
            }   
        }
        else{
              g.setColor(0x00000000);
              g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());
        }
    }
    
    private final void releaseImages(){
        this.logoImage=null;       
        this.soundAskImage=null;
        this.bgImage=null;
        for(int i=0;i<this.logoImages.length;i++)  this.logoImages[i]=null;    
        this.logo51Image=null; 
        this.logo52Image=null;  
        
        if (player!=null) {
            player.close();
            player=null;
        }
        System.gc();
    }
    
    public final void handleKey(int keyCode){
        // Keys count only while the sound question is shown after the splash. All other times they
        // are ignored.
        if (!showingSoundAsk||showingSplash){
           ;
        }else{
	        // Key code -6 turns sound on and -7 turns it off. Both end the question and let the
	        // animation run.
	        if (keyCode==-6){
	            screen.soundEnabled=true;
	            soundOn=true;  
	            running=true;
	          	showingSoundAsk=false;
	        }
	        else 
	            if (keyCode==-7){
	                screen.soundEnabled=false;
	                soundOn=false;
	                running=true;
	                showingSoundAsk=false;  
	            }                  
          }
    }

}

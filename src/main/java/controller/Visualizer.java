package controller;

import de.looksgood.ani.Ani;

import general.Config;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PMatrix2D;

import utils.ResourceUtils;

/**
 * Visualizer class that creates the visualizing canvas and its 
 * settings including rendering quality
 * 
 */
public class Visualizer extends PApplet {

	private int initWidth = 763;
	private int initHeight = 800;
	private final String logoURL = "images/logos/insius_logo.png";
	private PImage logo = null;
	
	private InMapController controller = null;

	// Declare and initialize a global typeface
	public PFont font = null;
	
	private File tempTtfFile = null; // Temporally saved ttf file
	
	private int loopCounter = 0;
	private boolean inLoop = false;
	
	/**
	 * Colors are ARGB ints. colorBlack has alpha 0 and so is fully transparent.
	 */
	public final int colorBlack				= super.color(0, 0, 0, 0);
	public final int colorTransparentGray 	= super.color(10, 10, 15, 35);
	public final int colorWhite 			= super.color(255, 255, 255, 255);
	public final int colorPurple            = super.color(150, 5, 151, 200);
	public final int colorGreen			    = super.color(150, 191, 31, 220);
	public final int colorLightGreen		= super.color(84, 255, 0, 255);
	public final int colorRed			    = super.color(255, 115, 73, 220);
	public final int colorLightRed		    = super.color(255, 5, 5, 255);
	public final int colorYellow			= super.color(255, 205, 21, 200);
	public final int colorYellow2			= super.color(255, 205, 21, 255);
	public final int colorLightYellow        = super.color(246, 255, 143, 255);
	public final int colorBrand 			= super.color(255, 255, 255, 180);
	public final int nodeColorProduct		= super.color(20, 50, 250);
	public final int colorClusterNode       = super.color(221, 160, 221, 220);
	public final int colorClusterNodeHighlight= super.color(216, 191, 216, 220);
	public final int dimmedNodeColor        = super.color(130, 130, 130, 130);
	public final int colorLightYellowTransparent = super.color(255, 205, 21, 100);
	
	/**
	 * Constructor for class Visualizer 
	 */
	public Visualizer(InMapController inMapController) {
		controller = inMapController;
		
		// This initialises the PApplet
		super.init();
		
		// Wait with looping the draw() function until we first call loop()
		setActive(false);
	}
	
	/**
	 * loopCounter counts noLoop() calls not yet matched by loop(). true resets it so that a single
	 * loop() resumes drawing whatever was paused before. false pauses and waits for a running
	 * draw() to return, so it must not be called from within draw().
	 */
	public void setActive(boolean active) {
		if (active) {
			loopCounter = 1;
			this.loop();
			loopCounter = 0;
		}else {
			if (loopCounter == 0)
			loopCounter = 1;
			this.noLoopWaiting();
		}
	}

	/**
	 * Method called to setup the Visualizer before rendering can begin
	 */
	public void setup() {
		
		if (Config.useOpenGL())
		{
			super.size(initWidth, initHeight, "processing.opengl.PGraphicsOpenGL");
			// Rendering hints for OpenGL
			super.hint(1);
			super.hint(2);
			super.hint(6);
		}
		else
		{
			// use processing's default renderer
			super.size(initWidth, initHeight, "processing.core.PGraphicsJava2D");
		}
		
		
		// Register for the mouse and key events of the sketch
		super.registerMouseEvent(this);
		super.registerKeyEvent(this);
		
		// Copy the font resource to a temporary ttf file so it can be loaded from a file path
		if (tempTtfFile == null) {
			try {
				// This is done once per instance. The exit hook is registered straight after
				// creation, so the file is deleted on exit even if the copy below fails.
				tempTtfFile = File.createTempFile(FilenameUtils.getBaseName("ArialUnicodeMSEmoji.ttf"), ".ttf");
				prepareExitHandler();
				try {
					IOUtils.copy(ResourceUtils.loadResourceAsStream("fonts/ArialUnicodeMSEmoji.ttf"), FileUtils.openOutputStream(tempTtfFile));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		font = super.createFont(tempTtfFile.getAbsolutePath(), 120, true);
		// Check whether the font could be loaded correctly
		if (!font.getPostScriptName().equals("ArialUnicodeMS")) {
			throw new RuntimeException("Unable to load font from resources as a file");
		}

		// setActiveFramerate switches between this rate and 1 frame per second.
		super.frameRate(Config.getMaxFPS());

		if (Config.useSmoothing())
			super.smooth();
		else
			super.noSmooth();
		
		super.hint(3);
		super.hint(4);
		super.hint(7);
		

		// If necessary, set the text font and size
		super.textFont(font);
		
		logo = super.loadImage(logoURL);
		// Width 0 keeps the aspect ratio while scaling to 30 pixels high.
		logo.resize(0, 30);
		// Alpha of logo transparency
		logo.loadPixels();
		// Caps every pixel's alpha at 175 and keeps its color, so 255 becomes 175 and 100 stays
		// 100.
		for (int i = 0; i < logo.pixels.length; i++) {
			int p = logo.pixels[i];
			int a = (p >> 24) & 0xFF;
			int r = (p >> 16) & 0xFF;
			int g = (p >> 8) & 0xFF;
			int b = (p) & 0xFF;
			if (a > 175) a = 175;
			int np = super.color(r, g, b, a);
			logo.pixels[i] = np;
		}
		
		Ani.init(this);

		// Adding wheel listener
		super.addMouseWheelListener((e) -> mouseWheel(e) );

	}
	
	@Override
	public void keyPressed() {
		// Swallow the escape key
		if (key == 27) {
			// Processing quits the sketch on ESC unless key is cleared before its default handling
			// runs.
			key = 0;
		}
		super.keyPressed();
	}

	@Override
	public void loop() {
		// Drawing resumes only once every noLoop() has been matched. The counter never goes below
		// zero.
		loopCounter = Math.max(0, loopCounter-1);
		if (loopCounter == 0) super.loop();
	}
	
	@Override
	public void noLoop() {
		// This is counted even when drawing is already stopped, so nested pauses need as many
		// loop() calls.
		if (this.looping) super.noLoop();
		loopCounter++;
	}
	
	public void noLoopWaiting() {
		if (this.looping) super.noLoop();
		loopCounter++;
		
		// Polls every 100 ms until draw() has returned. inLoop is set by draw() on the animation
		// thread.
		while(this.isInLoop()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Method called to draw the visualizer. This function will be called
	 * indefinitely until super.noLoop() is called or the program terminates.
	 */
	@Override
	public void draw() {
		inLoop = true;
		// Relay the draw command to the currently active tool, if there is one
		if (controller != null) 
			controller.draw(this);
		inLoop = false;
	}
	
	public boolean isInLoop() {
		return inLoop;
	}
	
	public void mouseWheel(MouseWheelEvent mwe) {
		if (controller != null)
			controller.mouseWheel(mwe);
	}
	
	public void keyEvent(KeyEvent e) {
        switch (e.getID()) {
            case KeyEvent.KEY_PRESSED:
            	if (controller != null) controller.keyPressed(e);
                break;
            case KeyEvent.KEY_RELEASED:
            	if (controller != null) controller.keyReleased(e);
                break;
        }
    }
	
	public void mouseEvent(MouseEvent e) {
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
            	if (controller != null) controller.mousePressed(e);
                break;
            case MouseEvent.MOUSE_RELEASED:
            	if (controller != null) controller.mouseReleased(e);
                break;
            case MouseEvent.MOUSE_MOVED:
            	if (controller != null) controller.mouseMoved(e);
                break;
            case MouseEvent.MOUSE_DRAGGED:
            	if (controller != null) controller.mouseDragged(e);
                break;
        }
    }
	
	public PMatrix2D getTransformationMatrix() {
		return super.g.getMatrix((PMatrix2D) null);
	}
	
	/**
	 * Maps a transformed point back through the inverse of the 2D affine matrix by solving
	 * m00*X+m01*Y+m02 = x and m10*X+m11*Y+m12 = y. For example, with scale 2 and a shift of 10 in
	 * x, the point (30, 8) gives (10, 4). A matrix with determinant 0 gives infinite or NaN
	 * results.
	 */
	public float[] undoMatrix(PMatrix2D matrix, float x, float y) {
		double m01_x_m10__Minus__m00_x_m11 = matrix.m01*matrix.m10-matrix.m00*matrix.m11;
		double m02minusX = matrix.m02-x;
		double m12minusY = matrix.m12-y;
		
		float newX = (float)((-matrix.m01*m12minusY+matrix.m11*m02minusX)/m01_x_m10__Minus__m00_x_m11);
		float newY = (float)(( matrix.m00*m12minusY-matrix.m10*m02minusX)/m01_x_m10__Minus__m00_x_m11);
		return new float[] {newX, newY};
	}

	/**
	 * Set whether the visualizer is actively drawing at maximum framerate or not
	 */
	public void setActiveFramerate(boolean active) {
		if (active) {
			super.frameRate(Config.getMaxFPS());
		}else {
			super.frameRate(1);
		}
	}
	
	/**
	 * This is used for exiting the program and ensuring the temporal file has
	 * been deleted
	 */
	private void prepareExitHandler() {
		// Runs at JVM exit, removing the temporary font file and calling stop().
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				// Delete temporal file on termination
				if (tempTtfFile != null) {
					tempTtfFile.delete();
					tempTtfFile = null;
				}
				
				// Use Visualizers implemented version of stop() before exiting
				try {
					stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
}

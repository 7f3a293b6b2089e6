/*
 * Lays out the PNG page images found under `images/pdf/<prefix>` as a vertical strip and hands
 * them to `AppState.cardCarousel`. It then draws that carousel scrolled, scaled and scissored over
 * a background image. `setLayout` must run before `loadPdfPages`, because it sets the view height
 * and top that the scroll range and page base come from. `loadBackground` must run before `draw`,
 * because it builds the vertex buffers. `toggleAnimation` starts a zoom in or out, which `draw`
 * advances each frame, and `firePageMarks` keeps the carousel in step whenever the scroll position
 * crosses a page boundary.
 */
package com.prirovia.ocardscommon;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.view.MotionEvent;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;

public final class PdfViewer 
{
	// Members
	int startY;
	/**
	 * Un-zoomed layout from `setLayout`. `baseY` and `viewHeight` are recomputed from `startY` and
	 * `startHeight` every frame as the zoom progresses.
	 */
	int startHeight;
	int baseY;
	int viewHeight;
	int viewWidth;
	int scissorX;
	
	float pageWidth;
	/**
	 * Scroll range at scale 1, kept so that `draw` can rebuild `maxScroll` while zoomed.
	 */
	float contentHeight;
	float scrollPos;
	float lastScrollPos;
	float offsetX = 0;
	float scale;
	float margin;
	
	boolean animating;
	/**
	 * True while the zoom animation runs. It makes `scroll` ignore user input.
	 */
	boolean scrolling;
	
	int pageBase;
	float maxScroll;
	boolean forward;
	float animProgress;
	Context context;
	/**
	 * Scroll positions that trigger carousel steps. `pageMarksBase` holds the unscaled values, and
	 * `pageMarks` holds them multiplied by the current zoom scale.
	 */
	ArrayList<Integer> pageMarks = new ArrayList<Integer>();
	ArrayList<Integer> pageMarksBase = new ArrayList<Integer>();
	
	boolean pressed;
	/**
	 * Scroll position captured when zooming in. The animated scroll is measured from this value in
	 * both directions.
	 */
	float flingBase;
	
	// Geometry
	private FloatBuffer vertexBuffer;
	private float[] vertexData = new float[] 
	{
			-AppState.screenWidth / 2.0f, 	-AppState.screenHeight / 2.0f, 		0.0f,
			-AppState.screenWidth / 2.0f, 	AppState.screenHeight / 2.0f, 		0.0f,
			AppState.screenWidth / 2.0f, 		-AppState.screenHeight / 2.0f, 	0.0f,
			AppState.screenWidth / 2.0f, 		AppState.screenHeight / 2.0f, 		0.0f,
	};
	
	private FloatBuffer texCoordBuffer;
	private float[] texCoordData = new float[] 
	{
			0.0f, 1.0f,        
			0.0f, 0.0f,
			1.0f, 1.0f,
			1.0f, 0.0f,
	};
	
	private FloatBuffer scratchBuffer;
	private float[] scratchData = new float[] 
	{
			-AppState.screenWidth / 2.0f, 	-AppState.screenHeight / 2.0f, 		0.0f,
			-AppState.screenWidth / 2.0f, 	AppState.screenHeight / 2.0f, 		0.0f,
			AppState.screenWidth / 2.0f, 		-AppState.screenHeight / 2.0f, 	0.0f,
			AppState.screenWidth / 2.0f, 		AppState.screenHeight / 2.0f, 		0.0f,
	};
	
	float animLength = 0.35f;
	
	Quad backgroundLoader = new Quad(AppState.screenWidth, AppState.screenHeight);
	
	/**
	 * Only the forward (zoom-in) direction records `flingBase`. Zooming back out reuses the same
	 * base, so the scroll returns to where the zoom began.
	 */
	public final void toggleAnimation()
	{
		forward = !forward;
		animating = true;
		
		if(forward)
		flingBase = scrollPos;
	}
	
	/**
	 * The amount is subtracted, then clamped to [0, maxScroll] and floored. For example, scrollPos
	 * 100 with amount -12.7 gives 112.7, which floors to 112.
	 */
	public final void scroll(float scrollAmount)
	{
		if(scrolling)
			return;
		
		scrollPos += -scrollAmount;
		
		if(scrollPos < 0)
			scrollPos = 0;
		if(scrollPos > maxScroll)
			scrollPos = maxScroll;

		scrollPos = (float)Math.floor(scrollPos);
	}
	
	public final void setLayout(int y, int width, int height)
	{
		scissorX = 0;
		startY = y;
		baseY = startY;
		viewWidth = width;
		viewHeight = startHeight = height;
		// Scales the margin by the screen height relative to 900, so a 1800-pixel screen gives
		// twice `marginUnit`.
		margin = AppState.marginUnit * (AppState.screenHeight / 900.0f);
	}
	
	/**
	 * Compares the current scroll with the value from the last call. Every mark strictly passed
	 * steps the carousel once, so several marks crossed in one frame give several steps, and
	 * landing exactly on a mark gives none.
	 */
	public final void firePageMarks(Context context)
	{
		if(scrollPos - lastScrollPos > 0)
		{
			// Page marks crossed while scrolling down
			
			for(int i=0; i < pageMarks.size(); i++)
			{
				if(lastScrollPos < pageMarks.get(i) && scrollPos > pageMarks.get(i))
					AppState.cardCarousel.scroll(context, true);
			} 
		}
		else if(scrollPos - lastScrollPos < 0)
		{
			// Page marks crossed while scrolling up
			
			for(int i=0; i < pageMarks.size(); i++)
			{
				if(lastScrollPos > pageMarks.get(i) && scrollPos < pageMarks.get(i))
					AppState.cardCarousel.scroll(context, false);
			}
		}
		
		lastScrollPos = scrollPos;
		// Stored so that `draw` can call this method during the animation.
		this.context = context;
	}
	
	final void loadPdfPages(Context context, String prefix)
	{	
		try 
		{
			String[] matches = context.getAssets().list("images/pdf/" + prefix);
			
			ArrayList<String> pages = new ArrayList<String>();
			ArrayList<Float> lengths = new ArrayList<Float>();
			ArrayList<Float> heights = new ArrayList<Float>();
			pageWidth = AppState.screenWidth * AppState.pageWidthRatio;
			float pageHeight = pageWidth;
			
			pageMarks.clear();
			pageMarksBase.clear();
			
			for(int i=0; i < matches.length; i++)
			{
				// Keeps entries whose name contains the prefix and skips any that contain `.txt`.
				if(matches[i].indexOf(prefix) == -1 || matches[i].indexOf(".txt") != -1)
					continue;
				
				String page = "images/pdf/" + prefix + "/" + matches[i];
				matches[i] = page;
				pages.add(page);
				// Every page is laid out as a square of side pageWidth.
				lengths.add(pageWidth);
				heights.add(pageHeight);
			}
			
			for(int i=0; i < pages.size(); i++)
			{
				if(i > 1 && i < pages.size() - 1)
				{
					// Marks sit at each page boundary from index 2 up to size-2. The cast applies
					// to pageHeight before the multiply, so with 5 pages of height 300.6 the marks
					// are 600 and 900.
					pageMarks.add((int) pageHeight * i);
					pageMarksBase.add((int) pageHeight * i);
				}
			}
			
			// Make sure the page textures get loaded in alphanumeric
			// order of their file names.
			
			Collections.sort(pages);
			
			lastScrollPos = 0;
			maxScroll = 0;
			AppState.cardCarousel.load(context, lengths, heights, pages);
			AppState.cardCarousel.setAlpha(1.0f);
			
			for(int i=0; i < heights.size(); i++)
				maxScroll += heights.get(i);
			
			// Total strip height minus the visible height. Five pages of 300 with viewHeight 800
			// give 700, and a strip shorter than the view clamps to 0.
			maxScroll -= viewHeight;
			
			if(maxScroll < 0)
				maxScroll = 0;
			
			contentHeight = maxScroll;
			
			pageBase = baseY;
			scrollPos = 0;
		} 
		catch (IOException e) { }
	}
	
	public final void loadBackground(Context context, boolean content)
	{
		if(content)
			backgroundLoader.loadTexture(context, "images/other/introduction.jpg");
		else
			backgroundLoader.loadTexture(context, "images/other/moreinfosub.jpg");

		// Each float takes 4 bytes and uses native byte order for GL. Resetting the position to 0
		// lets GL read the buffer from its first vertex.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(scratchData.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		scratchBuffer = byteBuffer.asFloatBuffer();
		scratchBuffer.put(scratchData);
		scratchBuffer.position(0);
		
		byteBuffer = ByteBuffer.allocateDirect(vertexData.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(vertexData);
		vertexBuffer.position(0);
		
		byteBuffer = ByteBuffer.allocateDirect(texCoordData.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuffer.asFloatBuffer();
		texCoordBuffer.put(texCoordData);
		texCoordBuffer.position(0);
	}

	public final void onTouchEvent(MotionEvent event) 
	{
		// Handle only the primary touch pointer
		if(event.getPointerId(0) != 0)
			return;
		
		int action = event.getAction();
		float tx = event.getX(0) - AppState.touchOffsetX;
		float ty = event.getY(0) - AppState.touchOffsetY;
		
		if(action == MotionEvent.ACTION_DOWN)
		{
			pressed = true;
			// Only ACTION_DOWN is handled. It flags whether the touch falls inside the text view's
			// vertical band, which is widened by twice the touch offset and twice the margin.
			float base = (AppState.screenHeight / 2.0f) - (baseY + AppState.touchOffsetY + margin);
			if(ty > base && ty < base + viewHeight + AppState.touchOffsetY * 2 + margin * 2)
				AppState.touchInText = true;
			else
				AppState.touchInText = false;
		}
	}
	
	public final void draw(float interval)
	{
		// Draw the background
		
		backgroundLoader.draw();

		// Don't play nav sounds while animating
		
		AppState.currentMenu.setSoundEnabled(scale == 1.0f);
		
		// Perform the animation
		
		if(animating)
		{
			if(forward)
			{
				// Moves progress toward `animLength` (zoom in) or toward 0 (zoom out), clamps it,
				// and stops the animation at either end.
				animProgress += interval;
				if(animProgress > animLength)
				{
					animProgress = animLength;
					animating = false;
				}
			}
			else
			{
				animProgress -= interval;
				if(animProgress < 0)
				{
					animProgress = 0;
					animating = false;
				}
			}
		}
		
		// Normalised to the range 0 to 1. With an interval of 0.1 and an `animLength` of 0.35, two
		// frames give about 0.571.
		float progress = animProgress / animLength;
		
		// Draw the zoom effect
		
		if(progress > 0)
		{
			GLES11.glPushMatrix();
			// The overlay quad fades in with the alpha set to progress and is shifted right by
			// half the screen width.
			GLES10.glColor4f(1.0f, 1.0f, 1.0f, progress);
			GLES11.glEnable(GLES11.GL_BLEND);
			GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE,
		            GLES11.GL_MODULATE);
			GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, AppState.zoomTexture[0]);
			GLES11.glTranslatef(AppState.screenWidth / 2.0f, 0, 0);
			GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, vertexBuffer);
		    GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, texCoordBuffer);
		    GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, vertexData.length / 3);
		    GLES11.glPopMatrix();
		    GLES11.glDisable(GLES11.GL_BLEND);
		    GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		// Adjust scale, scissor box & scroll area according to animation progress

		scale = AppState.infoZoomWidthScaleFactor * progress + 1.0f;
		offsetX = -(scale * pageWidth - pageWidth) / 2;
		
		baseY = (int) (startY + AppState.infoZoomClipTop * progress);
		viewHeight = (int) (startHeight + AppState.infoZoomClipHeight * progress);
		
		// Shifts the strip left as it grows. With scale 1.5 and pageWidth 600, offsetX =
		// -0.5*600*0.7 = -210.
		offsetX = -((scale - 1.0f) * pageWidth) * 0.7f;
		
		// These are for discarding marauding touches
		
		if(animating)
		{
			scrolling = true;
			
			// While animating, the scroll range and position are driven by progress rather than by
			// touch, and the page marks are rescaled to the current zoom before the carousel is
			// synced.
			maxScroll = contentHeight * scale + AppState.infoZoomClipHeight * progress;
			scrollPos = flingBase + progress * AppState.infoZoomClipTop;
			
			if(scrollPos < 0)
				scrollPos = 0;
			if(scrollPos > maxScroll)
				scrollPos = maxScroll;
			
			scrollPos = (float)Math.floor(scrollPos);
			
			for(int i=0; i < pageMarks.size(); i++)
			{
				pageMarks.set(i, (int) (pageMarksBase.get(i) * scale));
			}
			
			firePageMarks(context);
		}
		else
			scrolling = false;
		
		// Draw the element
		
	    GLES11.glPushMatrix();
	    GLES11.glTranslatef(offsetX, pageBase + scrollPos, 0.5f);
	    GLES11.glScalef(scale, scale, 1);
	    GLES11.glEnable(GLES11.GL_SCISSOR_TEST);
	    // Treats `baseY` as the view's top edge in centre-origin units and converts the bottom
	    // edge to window coordinates. With screenHeight 1000, baseY 300 and viewHeight 400, the
	    // box spans y 400 to 800.
	    GLES11.glScissor(scissorX, (int)((baseY - viewHeight) + (AppState.screenHeight / 2.0f)), viewWidth, viewHeight);
	    AppState.cardCarousel.draw();
	    GLES11.glDisable(GLES11.GL_SCISSOR_TEST);
	    GLES11.glPopMatrix();
	}
}

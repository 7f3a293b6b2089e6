package com.prirovia.ocardscommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;

public final class CardMeaningPager
{
    /**
     * Only ready is set in this class, once loadCardMeanings has finished without an
     * IOException; CardRenderer sets the others.
     */
    boolean zoomAnimating, zoomedIn, ready, animating, dragging, selected;
	
	Context context;
	FloatBuffer vertexBuffer, texCoordBuffer;
	
	// dimensions of view with which this sprite is associated
	int startClipY, startClipHeight, cardType, clipWidth, clipY, clipHeight,
		pageIndex, startOffset, clipX, cardMeaningSet;

	// scale zoom factor
	float scale = 1;
	float margin;
	
	float zoomLevel;
	
	float scrollOffset = 0.0f;
	float pageWidth, pageHeight, lastScrollPosition, scrollPosition, zoomDuration = 0.35f,
         scrollExtent, totalScrollExtent, zoomProgress;

	// texture id for the background
	int[] textureIds = new int[1];

	// -1 until a texture is assigned
	int[] textureState = new int[1];
	
	// marks for the end of each page in pixel scale
	ArrayList<Integer> pageMarks = new ArrayList<Integer>(), pageMarkCopies = new ArrayList<Integer>();
	
	// buffers for vertices and texture coordinates for the main background image
	float[] vertexCoords = new float[] {
		-AppState.screenWidth /2.0f, -AppState.screenHeight /2.0f, 0.0f,
        -AppState.screenWidth /2.0f,  AppState.screenHeight /2.0f, 0.0f,
         AppState.screenWidth /2.0f, -AppState.screenHeight /2.0f, 0.0f,
         AppState.screenWidth /2.0f, AppState.screenHeight /2.0f, 0.0f};

	// buffers for vertices and texture coordinates for a single page in the card meaning pager
	private FloatBuffer quadVertexBuffer;
	/**
	 * Field initializers run at construction, so both quads use the screen size in AppState at that
	 * moment. A later change to AppState.screenWidth or screenHeight is not picked up.
	 */
	private float[] quadCoords = new float[] {
	    -AppState.screenWidth /2.0f, -AppState.screenHeight /2.0f, 0.0f,
	    -AppState.screenWidth /2.0f,  AppState.screenHeight /2.0f, 0.0f,
	     AppState.screenWidth /2.0f, -AppState.screenHeight /2.0f, 0.0f,
	     AppState.screenWidth /2.0f,  AppState.screenHeight /2.0f, 0.0f };
	
    /**
     * One (s,t) pair per vertex, in the same order as the quad corners. t is 1 at the bottom
     * corners so the first bitmap row lands at the top.
     */
    private float[] texCoords = {
        0.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 1.0f,
        1.0f, 0.0f };

	public CardMeaningPager()
	{		
		// Marks that no texture has been assigned yet.
		textureState[0] = -1;
	}
	
	public final void setDimensions(int y, int width, int height)
	{
		clipX = 0;
		
		startClipY = y;
		clipY = y;
		clipWidth = width;
		startClipHeight = height;
		clipHeight = height;
		
		// Example: zoomFactor 1 and screenHeight 1800 give 1800 / 900 = 2.0.
		margin = AppState.marginUnit * (AppState.screenHeight / 900.0f);
	}
		
	final void loadCardMeanings(Context context)
	{
	    // this function is used for loading Pagination through Card Meaning PDF's
	    
		try 
		{
			// Stays empty if cardMeaningSet is not 0, 1 or 2. The listing then reads images/pdf/
			// itself and the prefix becomes "_N_".
			String path = "";
			if(AppState.useSetAlly)
			{
				switch(cardMeaningSet)
				{
				case 0:
					path = "3000_cardmeanings";
					break;
				case 1:
					path = "3100_cardmeanings_ally";
					break;
				case 2:
					path = "3200_cardmeanings_challenger"; 
					break;
				}
			}
			else
			{
				// always reads from this path regardless of the selected set
				path = "3000_cardmeanings";
			}
			
	        String[] fileNames = context.getAssets().list("images/pdf/" + path);																
	        // pageIndex 0 gives "3000_cardmeanings_1_". indexOf matches the prefix anywhere in a
	        // name, not only at its start.
	        String prefix = path + "_" + String.valueOf(pageIndex + 1) + "_"; //make sure this index starts at 1!
	        
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<Float> widths = new ArrayList<Float>(), heights = new ArrayList<Float>();
				        
			pageWidth = AppState.screenWidth * AppState.pageWidthRatio;
			// This local shadows the pageHeight field, which is left unchanged. Pages are square,
			// sized from the screen width.
			float pageHeight = pageWidth;

	        pageMarks.clear();
			
	        for(int i = 0; i < fileNames.length; i++)
	        {
	        	if(fileNames[i].indexOf(prefix) != -1 && fileNames[i].indexOf(".txt") == -1)
	        	{
	        		fileNames[i] = "images/pdf/" + path + "/" + fileNames[i];
	        		names.add(fileNames[i]);
	        		
	        		widths.add(pageWidth);
	        		heights.add(pageHeight);
	        	}
	        }
		    
    		for(int i = 0; i < names.size(); i++)
    		{
    			// Only indexes 2 through size-2 get a mark. Example: 5 names with height 400 give
    			// marks 800, 1200 and 1600.
    			if(i > 1 && i < names.size() - 1)
    			{
    				pageMarks.add((int)pageHeight * i);
    				pageMarkCopies.add((int)pageHeight * i);
    			}
    		}

    		// sort page slides by filename, in order that they are copied into the sprite
    		Collections.sort(names);
	        
	        lastScrollPosition = totalScrollExtent = 0;
	        
			AppState.cardCarousel.load(context, widths, heights, names);	
			
			for(int i = 0; i < heights.size(); i++)
				totalScrollExtent += heights.get(i);
			
			// Example: 5 pages of 400 and clipHeight 300 give 1700. If the content is shorter than
			// the offset, the clamp below gives 0.
			totalScrollExtent -= clipHeight;
			
			if(totalScrollExtent < 0)
				totalScrollExtent = 0;
			
			scrollExtent = totalScrollExtent;
			startOffset = clipY;
			scrollPosition = 0.0f;
						
			AppState.cardCarousel.setAlpha(0.0f);		
			
			ready = true;
		} 
        catch(IOException e) 
        {
		}
	}
	
	public final void loadBackground(Context context, int i)
	{
		// a negative index keeps the current page
		if(i >= 0)
			pageIndex = i;
		
		// get background resource
		String filename = "images/backgrounds/" + AppState.deckName + "-";
		// pageIndex 2 gives "images/backgrounds/<prefix>-3.png".
		filename += String.valueOf(pageIndex + 1);
		filename += ".png";
		
		try 
		{
			// access assets and read the contents of a background
			InputStream istr = context.getAssets().open(filename);
	        int size = istr.available();
	        byte[] buffer = new byte[size];
	        istr.read(buffer, 0, size);
	        istr.close();
	        
			// create state for background bind
			BitmapFactory.Options options = new BitmapFactory.Options();	
			options.inDither = false;
			// The name always ends in ".png" here, so ARGB_8888 is always chosen.
			options.inPreferredConfig = filename.indexOf(".png") > 0 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;			  
	      			
			// load up the bitmap for this point
	        Bitmap mBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
			
			// GLES calls act on the GL context current on the calling thread, so this method has
			// to run on the render thread.
			// the previous page's texture is released first; name 0 is ignored
			GLES11.glDeleteTextures(1, textureIds, 0);
			GLES11.glGenTextures(1, textureIds, 0);
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);   		

			// set filtering
			GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
					GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
			GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
					GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
			
			// upload the bitmap into the bound texture
			GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, mBitmap, 0);	
			
			// dispose of bitmap data
			mBitmap.recycle();

		} catch (IOException e) 
		{
		}
		
		
		
		// generate one byte buffer to allocate quad vertices
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(quadCoords.length * 4);
		// GL reads these buffers directly, so they must be direct and use native byte order. Each
		// float takes 4 bytes.
		byteBuf.order(ByteOrder.nativeOrder());
		quadVertexBuffer = byteBuf.asFloatBuffer();
		quadVertexBuffer.put(quadCoords);
		quadVertexBuffer.position(0);
		
		// generate one byte buffer to allocate background vertices
		byteBuf = ByteBuffer.allocateDirect(quadCoords.length * 4);
		// Sized from quadCoords, so vertexCoords must stay the same length: 12 floats.
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertexCoords);
		vertexBuffer.position(0);

		// generate one byte buffer to allocate texture coordinates
		byteBuf = ByteBuffer.allocateDirect(texCoords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuf.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}
	
	/**
	 * Fires one event per mark passed, so a jump over two marks fires twice. Example: moving from
	 * 790 to 810 with a mark at 800 fires one forward event. The comparisons are strict, so
	 * stopping exactly on a mark fires nothing either on arrival or on leaving.
	 */
	public final void checkPageCrossings(Context context)
	{
		if(scrollPosition - lastScrollPosition > 0)
		{
			for(int i = 0; i < pageMarks.size(); i++)
			{
				if(lastScrollPosition < pageMarks.get(i)  && scrollPosition > pageMarks.get(i) )
				{
					// run an event for the page crossing
					AppState.cardCarousel.scroll(context, true);
				}
			}
		}
		else
		if(scrollPosition - lastScrollPosition < 0)
		{
			for(int i = 0; i < pageMarks.size(); i++)
			{
				if(lastScrollPosition > pageMarks.get(i) && scrollPosition < pageMarks.get(i))
				{
					// run an event for the page crossing
					AppState.cardCarousel.scroll(context, false);
				}
			}
		}
		
		// Updated even when nothing moved, so the next call measures from here.
		lastScrollPosition = scrollPosition;
		
		this.context = context;
	}
}

/*
 * Shares one Volley request queue and image loader, with a small in-memory bitmap cache, and keeps
 * downloaded bitmaps as PNG files on external storage. getCachedFile and saveBitmap both turn a
 * URL into the same file name through hashKey, in the same directory, so a bitmap saved for a URL
 * is found by a later lookup of that URL. The queue is created on first use and reused by
 * addToRequestQueue.
 */
package com.dravenix.app.dravenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class ImageCache {
	private static ImageCache instance;
	/**
	 * Static and set only by the constructor, so the context from the first getInstance call is
	 * the one kept; contexts passed on later calls are ignored.
	 */
	private static Context appContext;
	
	private com.android.volley.toolbox.ImageLoader imageLoader;
	private com.android.volley.RequestQueue requestQueue;
	
	private String cacheDirectory; 
	
	private ImageCache(Context context) {
		appContext = context;
		requestQueue = getRequestQueue();
		
		imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue,
	            new com.android.volley.toolbox.ImageLoader.ImageCache() {
	        
	        // LruCache counts each entry as one by default, so this holds at most 20 bitmaps in
	        // memory and evicts the least recently used.
	        private final android.support.v4.util.LruCache<String, Bitmap> cache = new android.support.v4.util.LruCache<String, Bitmap>(20);
	        
	        @Override
	        public Bitmap getBitmap(String url) {
	            return cache.get(url);
	        }
	        
	        @Override
	        public void putBitmap(String url, Bitmap bitmap) {
	            cache.put(url, bitmap);
	        }
			
	    });
		
		//TODO: gestisci il posizionamento della cartella delle immagini su una
		//classe IO (fs) apposita.
		this.cacheDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "dravenix" + File.separator + "images";
	}
	
	/**
	 * Synchronized so two threads calling at once cannot both see null and build two instances.
	 */
	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
		}
		return instance;
		
	}
	
	/**
	 * Produces the lowercase hex MD5 digest: 16 bytes give 32 characters, and a byte such as 0x0A,
	 * which toHexString renders as "a", is padded to "0a". If MD5 is unavailable the result falls
	 * back to an empty string.
	 */
	private static String hashKey(String key) {
		String cacheKey;
	    try {
	        final MessageDigest mDigest = MessageDigest.getInstance("MD5");
	        mDigest.update(key.getBytes());
	        final byte[] digest = mDigest.digest();	        
	        final StringBuilder builder = new StringBuilder();
	        for (final byte hexByte : digest) {
	            String s = Integer.toHexString(0xFF & hexByte);
	            
	            while(s.length() < 2) {
	            	s = '0' + s;
	            }
	            
	            builder.append(s);
	        }
	        cacheKey = builder.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	        cacheKey = "";
	    }
	    
	    return cacheKey;
		
	}
	
	public com.android.volley.RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(appContext.getApplicationContext());
		}
		
		return requestQueue;
	}
	
	/**
	 * Returns null when storage is neither mounted nor mounted read-only, or when no file with the
	 * hashed name exists; read-only is enough here because the file is only looked up.
	 */
	public File getCachedFile(String url) {
		File finalFile = null;
		
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			String filename = hashKey(url) + ".png";				
			File f = new File(this.cacheDirectory, filename);
			
			if (f.exists()) {
				finalFile = f;
			}
		
		}
		
		return finalFile;
	}
	
	public <T> void addToRequestQueue(com.android.volley.Request<T> req) {
		getRequestQueue().add(req);		
	}
	
	/**
	 * Returns false without writing when storage is not mounted writable, and false with no file
	 * left when the bitmap can't be compressed. Errors while writing are thrown as IOException.
	 */
	public boolean saveBitmap(String url, Bitmap b) throws IOException {
		boolean saveSuccess = false; 
		
		String extStorageState = Environment.getExternalStorageState();
		
		// Writing needs storage mounted read-write; the read-only state that getCachedFile accepts
		// is refused here.
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			String filename = hashKey(url) + ".png";
			
			File dir = new File(this.cacheDirectory); 
			if (!dir.exists()) {
				// Crea l'albero di directory in cui si trova la directory
				// alla conclusione del comando.
				dir.mkdirs();
			}
			
			File f = new File(this.cacheDirectory, filename);
			FileOutputStream fos = new FileOutputStream(f);
			try {
				saveSuccess = b.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			// A bitmap that could not be compressed leaves no file behind.
			if (!saveSuccess)
				f.delete();
		}
		
		
		return saveSuccess; 
	}
	
}

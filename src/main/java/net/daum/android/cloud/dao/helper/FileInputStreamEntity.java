/*
 * Streams an input stream as an HTTP entity body, either to an OutputStream or into a
 * ByteArrayBuffer, and reports percent done to an optional ProgressListener. With no listener, the
 * OutputStream path falls back to InputStreamEntity's own copy. Otherwise both paths copy in
 * 1024-byte chunks, poll isAborted after each chunk, and report progress over startAt plus length
 * bytes. A copy that ends with a byte count different from length throws IOException unless it was
 * aborted.
 */
package net.daum.android.cloud.dao.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.daum.android.cloud.util.Debug2;

import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.ByteArrayBuffer;

public class FileInputStreamEntity extends InputStreamEntity {

	private final InputStream instream;
	private final long length;
	/**
	 * Bytes counted as already done before this stream. It is used only for progress, where it is
	 * added to both the count and the total.
	 */
	private final long startAt;
	
	private final ProgressListener listener;

    public FileInputStreamEntity(final InputStream instream, final long length) {
        this(instream, length, (ProgressListener)null);
    }

    public FileInputStreamEntity(final InputStream instream, final long length, final ProgressListener listener) {
        super(instream, length);
        this.instream = instream;
        this.length = length;
        this.listener = listener;
        this.startAt = 0;
    }
    
    public FileInputStreamEntity(final InputStream instream, final long startAt,final long length, final ProgressListener listener) {
        super(instream, length);
        this.startAt = startAt;
        this.instream = instream;
        this.length = length;
        this.listener = listener;
    }
    
    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
    	
    	// Without a listener the superclass copies the stream, so no progress or abort checks
    	// apply.
    	if (this.listener == null) {
    		super.writeTo(outstream);
    	} else {
    		writeTo(outstream, this.listener);
    	}

    }
	    
    public void writeTo(final OutputStream outstream, ProgressListener listener) throws IOException {
        final int bufferSize = 1024;
        final byte[] buffer = new byte[bufferSize];
        int readed;
        long totalWritten = 0;
        
        while ((readed = this.instream.read(buffer)) != -1) {
            outstream.write(buffer, 0, readed);
            totalWritten += readed;
            
            // Checked after the chunk is written, so an aborted copy has already sent that chunk
            // and skips its progress update.
            if(listener.isAborted()) {
            	break;
            }
            
            // For example, startAt 500, length 1000 and 250 bytes written give (750 * 100) / 1500
            // = 50.
            listener.updateProgress((int)(((totalWritten + startAt) * 100) / (length + startAt)));
        }
		// A stream that ends early throws, but an aborted copy returns quietly.
		if (totalWritten != this.length && !listener.isAborted()) {
		    throw new IOException();
		}
    }
    
    
    /**
     * Passes this.listener, which may be null, and the overload skips progress and abort checks then.
     */
    public void writeTo(final ByteArrayBuffer outBuffer) throws IOException {
    	this.writeTo(outBuffer, this.listener);
    }
    
    public void writeTo(final ByteArrayBuffer outBuffer, ProgressListener listener) throws IOException {
        final int bufferSize = 1024;
        final byte[] buffer = new byte[bufferSize];
        int readed;
        long totalWritten = 0;
        
        while ((readed = this.instream.read(buffer)) != -1) {
        	outBuffer.append(buffer, 0, readed);
            totalWritten += readed;
            
            if(listener != null && listener.isAborted()) {
            	Debug2.d("User Canceled!!");
            	return;
            }
            
            if (listener != null)
            listener.updateProgress((int)(((totalWritten + startAt) * 100) / (length + startAt)));
        }
		// Unlike the stream variant, there is no abort exception here because an abort already
		// returned inside the loop. An unknown length (-1, chunked) takes whatever arrived.
		if (this.length >= 0 && totalWritten != this.length) {
		    throw new IOException();
		}
    }    
    
    
    
    public static interface ProgressListener {

    	public boolean isAborted();
        public void updateProgress(final int pct);

        
    }
}

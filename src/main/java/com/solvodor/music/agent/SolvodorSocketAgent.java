/*
 * Sends text commands to one device over TCP port 10086 and passes decrypted replies to the
 * parser. sendCommand frames each string as three swapped 32-bit ints (header length 12, flag 1,
 * encrypted body length) followed by the AES-encrypted body, and queues the frame. The writer
 * thread connects on demand, starts the reader and sends queued frames one at a time. The reader
 * rebuilds frames from the byte stream, strips the 12-byte header, decrypts the body and hands the
 * text to parser.onParser. Both threads and stopSocket share the socket and outputStream.
 */
package com.solvodor.music.agent;

import com.solvodor.music.data.SolvodorDeviceInfoData;
import com.solvodor.utils.AES;
import com.solvodor.utils.SolvodorParser;
import com.solvodor.utils.SolvodorUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

public class SolvodorSocketAgent {
	
	/**
	 * True while the reader still needs the header of the next frame; it lives on the instance, so
	 * it carries over to a new ReadThread.
	 */
	private boolean headerPending = true;
    private Socket socket;
    private WriteThread writeThread;
    private ReadThread readThread;
    /**
     * Holds at most 100 frames; sendCommand blocks in put while it is full.
     */
    private ArrayBlockingQueue<byte[]> sendQueue;
    private OutputStream outputStream;
    private SolvodorDeviceInfoData deviceInfo;
    private SolvodorParser parser;
    
    public SolvodorSocketAgent(SolvodorDeviceInfoData _deviceInfo,SolvodorParser _parser){
    	sendQueue = new ArrayBlockingQueue<byte[]>(100);
    	deviceInfo = _deviceInfo;
    	parser = _parser;
    }
    
    public void connect(){
    	if(writeThread == null){
	    	writeThread = new WriteThread(deviceInfo.getDeviceName());
	    	writeThread.start();
    	}
    }
    
    /**
     * Opens a socket only when none is open and starts a reader only when the old one has ended.
     * Failures are printed and swallowed, leaving socket and outputStream unchanged.
     */
    private synchronized void ensureConnected(){
    	try {
    		if(socket == null || socket.isConnected() == false || socket.isClosed()){
		    	socket = new Socket(deviceInfo.getDeviceIP(),10086);
		    	outputStream = socket.getOutputStream();
		    	
		    	if(readThread == null || readThread.isAlive() == false){
		    		readThread = new ReadThread(deviceInfo.getDeviceName());
		    		readThread.start();
		    	}
		    }
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * The field is cleared before closing so ensureConnected opens a fresh socket; closing also
     * ends a read blocked in the reader.
     */
    public void stopSocket(){
    	try {
    		if(outputStream != null){
    			outputStream.close();
    		}
    		Socket current = socket;
    		if(current != null){
    			socket = null;
    			current.close();
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
    
    public void exit(){
    	if(writeThread != null){
    		// Cleared before the interrupt so the writer, woken from take or sleep, leaves its
    		// loop.
    		writeThread.isRun = false;
    		writeThread.interrupt();
    		writeThread = null;
    	}
    	if(readThread != null){
    		readThread.interrupt();
    		readThread = null;
    	}
    	stopSocket();
    }
    
    /**
     * Example: a string whose AES output is 32 bytes becomes 12 + 32 = 44 queued bytes; the writer
     * starts after queuing, so the frame is waiting when it first connects.
     */
    public void sendCommand(String str){
    	try {
    		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    		byte[] body = str.getBytes(Charset.forName("UTF-8"));
    		dataOutputStream.writeInt(SolvodorUtils.swap32(12)); // header length
    		dataOutputStream.writeInt(SolvodorUtils.swap32(1)); // header flag
    		
    		byte[] bufSend = AES.encrypt(body);
    		// send encrypted body length
    		dataOutputStream.writeInt(SolvodorUtils.swap32(bufSend.length));
    		// send encrypted body
    		dataOutputStream.write(bufSend);
    		sendQueue.put(byteArrayOutputStream.toByteArray());
    		connect();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private class WriteThread extends Thread {
    	public boolean isRun = true;
    	
    	public WriteThread(String threadName){
    		setName("WriteThread:" + threadName);
    	}
		/**
		 * Each pass reconnects if needed, then blocks for a frame. A frame is written only while
		 * outputStream is set and the reader is alive; otherwise it is already taken and is not
		 * sent. The 300 ms pause spaces frames apart.
		 */
		public void run(){
            super.run();
            while(isRun) {
            	try {
            		ensureConnected();
                	byte[] buf = sendQueue.take();
                	if (outputStream != null && readThread != null && readThread.isAlive()) {
                		outputStream.write(buf);
                		outputStream.flush();
                		
                		Thread.sleep(300);
                	}
            	} catch (Exception e) {
    				// Any failure, including the interrupt from exit, ends this writer and closes
    				// the socket.
    				e.printStackTrace();
    				isRun = false;
    				stopSocket();
    				if (writeThread == this) {
    					// Let the next connect() start a new writer
    					writeThread = null;
    				}
    			}
            }
        }
    }
    
    private class ReadThread extends Thread {
    	
    	public ReadThread(String threadName){
    		setName("ReadThread:" + threadName);
    	}
    	
    	@Override
    	public void run() {
    		super.run();
    		// temp carries unprocessed bytes between passes, packetBuffer collects a frame spread
    		// over several reads, and packetBufferLength counts its bytes.
    		byte[] packetBuffer = null, buff = new byte[1024 * 50], temp = null;
    		int packetBufferLength = 0, length = 0, lengthTemp = 0, headerLength = 0, bodyLength = 0;
    		try{
    			// Runs until the peer ends the stream or stopSocket clears the socket; the inner
    			// loop also repeats while temp holds leftover bytes.
    			while(socket != null && socket.isConnected() && (length = socket.getInputStream().read(buff)) != -1){
    				while(temp != null || length > 0) {
    					// Put the bytes kept from the last pass in front
		           		if (temp != null) {
	   				 		lengthTemp = temp.length;
	   				 		buff = append(temp, copyOfRange(buff, 0, Math.max(length, 1024 * 50 - temp.length)));
		           			temp = null;
		           			// length now counts the carried bytes plus the new ones, all at the
		           			// front of buff.
		           			length = length + lengthTemp;
		           		}
		           		// While a body is being collected across reads, bodyLength stays non-zero
		           		// and the header is not parsed again.
		           		if ((headerPending) || (bodyLength == 0)) {
		           			if (length < 12) {
		           				// Part of a header: keep it for the next read
		           				temp = copyOfRange(buff, 0, length);
		           				break;
		           			}
			           		// headerLength is the offset to the body
			           		headerLength = SolvodorUtils.swap32(SolvodorUtils.byteArrayToInt(buff, 0));
			           		int headerFlags = SolvodorUtils.swap32(SolvodorUtils.byteArrayToInt(buff, 4));
			           		// expected body length
			           		bodyLength = SolvodorUtils.swap32(SolvodorUtils.byteArrayToInt(buff, 8));
			           		
			           		// On a rejected header all frame state is reset and the rest of this
			           		// read is dropped; with temp null and length 0 the inner loop ends and
			           		// the next read starts a new header.
			           		if (((headerLength != 12) && (headerFlags != 1))
			           				|| headerLength < 12 || bodyLength < 0
			           				|| bodyLength > Integer.MAX_VALUE - headerLength) {
			           			packetBufferLength = 0;
			           			packetBuffer = null;
			           			headerPending = true;
			           			headerLength = 0;
			           			bodyLength = 0;
			           			// Empty
			           			Arrays.fill(buff, (byte) 0);
			           			length = 0;
			           			continue;
			           		}
			           		headerPending = false;
		           		}
		           		
		           		byte[] packetTemp = null, encrypted = null;
		           		// The left side is what this frame still needs. Example: header 12, body
		           		// 100, packetBuffer holds 60, this read has 70: 52 are needed, so the
		           		// frame is 60 + 52 = 112 bytes and the other 18 go to temp.
		           		if ((bodyLength + headerLength - packetBufferLength) <= length) {
		           			if (packetBuffer != null)
		           				packetTemp = append(packetBuffer, copyOfRange(buff, 0, (bodyLength + headerLength - packetBufferLength)));
		           			else
		           				packetTemp = copyOfRange(buff, 0, (bodyLength + headerLength - packetBufferLength));
		           			// Cut header
		           			encrypted = copyOfRange(packetTemp, headerLength, packetTemp.length);
		           			
		           			// A frame with no body gives no parser call.
		           			if (encrypted.length != 0) {
		           				final byte[] buffEnc = encrypted;
		           				// Bodies over 1000 bytes are decrypted on a new thread, so their
		           				// parser calls can overlap or finish after later ones.
		           				if (buffEnc.length > 1000) {
		           					// Large packets are decrypted on a separate thread
			           				Thread t = new Thread() {
							            @Override
							            public void run() {
							                super.run();
							                byte[] buf = AES.decrypt(buffEnc);
							                // Decoded with the platform default charset, not the
							                // UTF-8 that sendCommand uses.
							                String jsonStr = new String(buf);
							                parser.onParser(jsonStr);
							                Arrays.fill(buffEnc,(byte)0);
							            }
							        };
							        t.start();
		           				} 
		           				 else {
		           					 	byte[] buf = AES.decrypt(buffEnc);
		           					 	String jsonStr = new String(buf);
		           					 	parser.onParser(jsonStr);
		           				 }
		           			}
		           			
		           			// More than one packet in this transfer
		           			int rest = length - (bodyLength + headerLength - packetBufferLength);
		           			if (rest > 0) {
		           				// Process anything left over in the next pass
		           				temp = copyOfRange(buff, length - rest, length);
		           			}
		           			// Frame done: the next pass, on carried bytes or a new read, starts
		           			// with a header.
		           			packetBufferLength = 0;
		           			packetBuffer = null;
		           			headerPending = true;
		           			headerLength = 0;
		           			bodyLength = 0;
		           		}
		           		else {
		           			// Not enough bytes yet: the whole read is appended and the frame stays
		           			// open.
		           			if (packetBuffer == null) {
		           				packetBuffer = copyOfRange(buff, 0, length);
		           			} else {
		           				packetBuffer = append(packetBuffer, copyOfRange(buff, 0, length));
		           			}
		           			packetBufferLength += length;
		           		}
		           		// Empty
		           		Arrays.fill(buff, (byte) 0);
		           		length = 0;
    				}
    			}
    			// Stream ended: closing lets the writer's next ensureConnected reconnect and start
    			// a new reader.
    			stopSocket();
    		} catch (Exception e) {
    			e.printStackTrace();
    			stopSocket();
    		}
        }
    }
    
    /**
     * Returns a new array with src1 followed by dst1.
     */
    public static byte[] append(byte[] src1, byte[] dst1) {
        int len1 = src1.length, len2 = dst1.length;
        byte[] result1 = new byte[len1 + len2];
        System.arraycopy(src1, 0, result1, 0, len1);
        System.arraycopy(dst1, 0, result1, len1, len2);
        return result1;
    }
    
    /**
     * to may pass the end of original; the extra bytes stay zero. Example: 4 bytes, from 2, to 6
     * gives 4 bytes, the last two zero. from greater than to throws.
     */
    public static byte[] copyOfRange(byte[] original, int from, int to) {
        int newLength = to - from;
        if (newLength < 0)
            throw new IllegalArgumentException(from + " > " + to);
        byte[] copy = new byte[newLength];
        System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
        return copy;
    }


}

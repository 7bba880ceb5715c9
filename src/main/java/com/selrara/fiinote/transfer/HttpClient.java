/*
 * Performs HTTP transfers over HttpURLConnection, using a caller-supplied read buffer and polling
 * a CancelCheck between steps. download sorts a response by its path and content type into a
 * DownloadResult. File-like bodies are saved through saveStream into the app temp folder under a
 * unique name, while note data is kept in memory. downloadToFile and writeBytesToFile write a temp
 * file beside the target and rename it into place only on success, returning int codes 0 success,
 * 3 error and 4 canceled. postWithUserAgent returns the whole response body, an empty array on
 * cancel, or null on failure, and computeFileId builds an id from a file's length and its SHA-512
 * hex digest.
 */
package com.selrara.fiinote.transfer;

import android.os.Environment;
import android.util.Log;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.HexEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HttpClient {
	
	/**
	 * Fetches url into a temp file in out's folder, then deletes out and renames the temp file
	 * over it, so out is replaced only after the full body has arrived. A non-zero code from
	 * fetchToFile, or a failed rename, discards the temp file; after a failed rename, out has
	 * already been deleted and 3 is returned.
	 */
	public static int downloadToFile(String url, File out, CancelCheck cancelCheck, byte[] buf) {
		File outPath = out.getParentFile();
		// The mkdirs result is ignored; if the folder still cannot be used, createTempFile throws
		// and the method returns 3.
		outPath.mkdirs();
		String fileName = out.getName();
		File tmpFile;
		try {
			// The temp name starts with out's name, and the null suffix gives it the default .tmp
			// ending.
			tmpFile = File.createTempFile(fileName, null, outPath);
		}
		catch (IOException e) {
			return 3;
		}
		int result = fetchToFile(url, tmpFile, cancelCheck, buf);
		if(result==0) {
			out.delete();
			if(!tmpFile.renameTo(out)) {
				tmpFile.delete();
				return 3;
			}
		}
		else
			tmpFile.delete();
		return result;
	}

	/**
	 * Uses the same temp-then-rename scheme as downloadToFile for bytes already in memory: 0 on
	 * success, 3 if the temp file cannot be created or written, or if the rename fails.
	 */
	public static int writeBytesToFile(byte[] data, File out) {
		File outPath = out.getParentFile();
		outPath.mkdirs();
		String fileName = out.getName();
		File tmpFile = null;
		try {
			tmpFile = File.createTempFile(fileName, null, outPath);
			AppUtils.writeAndSync(new FileOutputStream(tmpFile), data);
		} catch (Exception e) {
			if(tmpFile!=null)
				tmpFile.delete();
			return 3;
		}
		// The target is removed first because File.renameTo may fail when the destination already
		// exists.
		out.delete();
		if(tmpFile.renameTo(out))
			return 0;
		tmpFile.delete();
		return 3;
	}

	/**
	 * Copies the stream into a new file under AppSettings.tempDir named after resultInfo.location,
	 * rewrites location to the absolute path and returns resultInfo, or a fresh kind 4 result on
	 * cancel. The location is a URL path such as /docs/a.pdf, which resolves to
	 * tempDir/docs/a.pdf. isInside is checked before and after a free name is picked, so a path
	 * like /../x that canonicalizes outside the folder throws instead.
	 */
	private static DownloadResult saveStream(InputStream in, DownloadResult resultInfo, CancelCheck cancelCheck, byte[] buf) throws IOException {
		// The system download cache is not writable by the app; downloads go to the app's temp folder.
		File cacheDir = new File(AppSettings.tempDir);
		File outFile = new File(cacheDir, resultInfo.location);
		if(!isInside(cacheDir, outFile))
			throw new IOException("Download location outside of cache directory");
		outFile.getParentFile().mkdirs();
		int counter=1;
		String extension = AppUtils.getExtension(resultInfo.location);
		String basename = resultInfo.location.substring(0, resultInfo.location.length() - extension.length());
		// find a free name in the download cache: name(1).ext, name(2).ext, ...
		while (outFile.exists())
			outFile = new File(cacheDir, (new StringBuilder()).append(basename).append("(").append(counter++).append(")").append(extension).toString());
		if(!isInside(cacheDir, outFile))
			throw new IOException("Download location outside of cache directory");
		resultInfo.location = outFile.getAbsolutePath();
		FileOutputStream fos = new FileOutputStream(outFile);
		try {
			int size;
			// Cancel is polled before the first read and after every read, before that chunk is
			// written.
			if(cancelCheck.check())
				return new DownloadResult(4);
			do {
				size = in.read(buf);
				if(cancelCheck.check())
					return new DownloadResult(4);
				if(size>0)
					fos.write(buf,0,size);
			} while(size!=-1);
		}
		finally {
			fos.close();
		}
		return resultInfo;
	}
	
	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The appended
	 * separator keeps a sibling such as /tmp/app2 from matching the base /tmp/app.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if(!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Chooses the result kind in this order: a .notz path is saved as 6; no known type gives 0;
	 * HTML gives 8 unless the X-fiinote-url header names a URL, which is then fetched instead.
	 * application/fiinote bodies are read into data as 2, and images are saved as 5. After that,
	 * anything over 10 MB by Content-Length gives 0, other text is saved as 1 with its charset, a
	 * path without an extension gives 0, and the rest is saved as 9 for PDF or 7. Any exception
	 * gives 3.
	 */
	public static DownloadResult download(String url, CancelCheck cancelCheck, byte[] buf) {
		DownloadResult resultInfo;
		if(cancelCheck.check())
			return new DownloadResult(4);
		URL uri;
		try {
			uri=new URL(url);
		} catch (MalformedURLException e) {
			return new DownloadResult(0);
		}
		HttpURLConnection urlConn = null;
		InputStream in = null;
		try {
			urlConn = (HttpURLConnection)uri.openConnection();
			urlConn.setUseCaches(false);
			urlConn.setInstanceFollowRedirects(true);
			urlConn.setConnectTimeout(30000);
			urlConn.setReadTimeout(30000);
			urlConn.setRequestProperty("connection", "Keep-Alive");
			urlConn.connect();
			// After connecting, this can differ from url when redirects were followed, and its
			// path drives both the naming and the type guessing below.
			URL realUrl = urlConn.getURL();
			in = urlConn.getInputStream();
			String urlPath = realUrl.getPath();
			String contentType = urlConn.getContentType();
			if(contentType==null) {
				contentType = URLConnection.guessContentTypeFromName(urlPath);
				if(contentType==null)
					contentType = URLConnection.guessContentTypeFromStream(in);
			}
			// This is -1 when the server sends no Content-Length, so in that case the 10 MB limit
			// below never applies.
			int contentLen = urlConn.getContentLength();
			if(urlPath!=null&&urlPath.toLowerCase().endsWith(".notz")) {
				resultInfo = new DownloadResult(6);
				resultInfo.location = urlPath;
				resultInfo = saveStream(in, resultInfo, cancelCheck, buf);
			}			
			else if(contentType==null) {
				resultInfo = new DownloadResult(0);
			}
			else if (contentType.startsWith("text/htm") ) {
				resultInfo = null;
				// The header lets an HTML response point to the real file. The value is parsed
				// first so a malformed one falls back to kind 8. The nested download reuses the
				// same cancel check and buffer while this connection is still open.
				String defaultUrl = urlConn.getHeaderField("X-fiinote-url");
				if(defaultUrl!=null) {
					try {
						@SuppressWarnings("unused")
						URL test = new URL(defaultUrl);
						resultInfo = download(defaultUrl, cancelCheck, buf);
					}
					catch(Exception e){}
				}
				if(resultInfo==null) {
					resultInfo = new DownloadResult(8);
				}
			}
			else if (contentType.startsWith("application/fiinote")) {
				// The whole body is read into memory; cancel is checked only before reading, not
				// between chunks.
				resultInfo = new DownloadResult(2);
				if(cancelCheck.check()) {
					resultInfo = new DownloadResult(4);
				}
				else {
					ByteArrayOutputStream fos = new ByteArrayOutputStream();
					in=urlConn.getInputStream();
					if(cancelCheck.check())
						resultInfo = new DownloadResult(4);
					else {
						int size;
						do {
							size = in.read(buf);
							if(size>0)
								fos.write(buf,0,size);
						} while(size!=-1);
						resultInfo.data = fos.toByteArray(); 
					}
				}
			}			
			else if (contentType.startsWith("image/")) {
				resultInfo = new DownloadResult(5);
				// The saved file is named after the URL path, or after a fixed name when the path
				// is null.
				resultInfo.location = urlPath==null? "fiinote_temp.jpg":urlPath;
				resultInfo = saveStream(in, resultInfo, cancelCheck, buf);
			}
			//10MB limit for other formats
			else if(contentLen>10*1024*1024) {
				resultInfo = new DownloadResult(0);
			}
			else if (contentType.startsWith("text/")) {
				resultInfo = new DownloadResult(1);
				resultInfo.location = urlPath==null? "fiinote_temp.txt":urlPath;
                //charset
				String typeHdr = urlConn.getHeaderField("Content-Type");
				if(typeHdr!=null)
				for(String part : typeHdr.replace(" ","").split(";")) {
					if(part.startsWith("charset=")) {
						resultInfo.charset = part.substring(8);
						break;
					}
				}
				resultInfo = saveStream(in, resultInfo, cancelCheck, buf);
			}
			else if (AppUtils.getExtension(urlPath).length()==0) {
				resultInfo = new DownloadResult(0);
			}
			else {
				// Only an exact application/pdf gives 9, so that type with parameters appended
				// gives 7.
				resultInfo = new DownloadResult(contentType.equals("application/pdf")? 9 : 7);
				resultInfo.location = urlPath;
				resultInfo = saveStream(in, resultInfo, cancelCheck, buf);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			resultInfo = new DownloadResult(3);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e2) {}
			if (urlConn != null)
				urlConn.disconnect();
		}
		
		return resultInfo;
	}

	/**
	 * Streams the file through SHA-512 in chunks of the given buffer, allocating a 10 MB buffer
	 * when none is passed, and returns the HexEncoder form of the digest. It returns null if
	 * SHA-512 is unavailable. An OutOfMemoryError is logged and rethrown, and the file is closed
	 * on every path.
	 */
	private static String sha512Hex(File file, byte[] shabuf) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-512");
            int numRead;
			if(shabuf==null)
				shabuf=new byte[10*1024*1024];
            do {
                if ((numRead = fis.read(shabuf)) <= 0)
                    break;
                md.update(shabuf, 0, numRead);
            } while (true);
            return HexEncoder.encode(md.digest());
        } catch (NoSuchAlgorithmException ex) {
            Log.e("getFileSha1->NoSuchAlgorithmException###", ex.toString());
            ex.printStackTrace();
        }
        catch (java.lang.OutOfMemoryError err) {
            Log.e("getFileSha1->OutOfMemoryError###", err.toString());
            err.printStackTrace();
            throw err;
        } finally {
            fis.close();
        }
        return null;
    }
	
	/**
	 * An empty file gets id 0 without hashing; otherwise the id is the length, a dot and the hex
	 * digest, so a 5-byte file gives 5.<digest>.
	 */
	public static String computeFileId(File f, byte[] sha512buf) throws IOException {
		return f.length()==0? "0" : (f.length() + "."+sha512Hex(f, sha512buf));
	}

	/**
	 * Sends data as a POST, or a GET when data is null, with no custom User-Agent.
	 */
	public static byte[] post(String url, byte[] data, CancelCheck cancelCheck, byte[] buf) {
		return postWithUserAgent(url, data, null, cancelCheck, buf);
	}
	
	/**
	 * Cancel is polled after connecting, after sending the body and after opening the response
	 * stream; each time it disconnects and returns an empty array, which a real empty body also
	 * produces. null means a malformed URL or an exception. The read loop itself is not polled.
	 */
	public static byte[] postWithUserAgent(String url, byte[] data, String userAgent, CancelCheck cancelCheck, byte[] buf) {
		if(cancelCheck.check())
			return new byte[0];
		URL uri;
		try {
			uri=new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
		HttpURLConnection urlConn = null;
		byte[] ret=null;
		OutputStream os = null;
		InputStream in = null;
		try {
			urlConn = (HttpURLConnection)uri.openConnection();
			urlConn.setDoInput(true);
			if(data!=null) {
				urlConn.setDoOutput(true);
				urlConn.setRequestMethod("POST");
			}
			else
				urlConn.setRequestMethod("GET");
			urlConn.setUseCaches(false);
			urlConn.setInstanceFollowRedirects(true);
			urlConn.setConnectTimeout(30000);
			urlConn.setReadTimeout(30000);
			urlConn.setRequestProperty("connection", "Keep-Alive");
			if(userAgent!=null)
				urlConn.setRequestProperty("User-Agent", userAgent);
			urlConn.connect();
			if(cancelCheck.check()) {
				urlConn.disconnect();
				return new byte[0];
			}
			if(data!=null) {
				os=urlConn.getOutputStream();
				os.write(data);
				os.flush();
				os.close();
			}
			if(cancelCheck.check()) {
				urlConn.disconnect();
				return new byte[0];
			}
			ByteArrayOutputStream fos = new ByteArrayOutputStream();
			in=urlConn.getInputStream();
			if(cancelCheck.check()) {
				urlConn.disconnect();
				ret=new byte[0];
				return ret;
			}
			int size;
			do {
				size = in.read(buf);
				if(size>0)
					fos.write(buf,0,size);
			} while(size!=-1);
			ret = fos.toByteArray();
		} catch (Exception e) {
			if(urlConn!=null)
				urlConn.disconnect();
			e.printStackTrace();
			ret=null;
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (Exception e2) {}
			if (in != null)
				try {
					in.close();
				} catch (Exception e2) {}
		}
		return ret;
	}
	

	/**
	 * Streams the response into out, returning 0 on success, 3 on a malformed URL or any
	 * exception, and 4 on cancel; downloadToFile deletes out for any non-zero code. A status of
	 * 400 or above makes getInputStream throw, which gives 3.
	 */
	private static int fetchToFile(String url, File out, CancelCheck cancelCheck, byte[] buf) {
		if(cancelCheck.check())
			return 4;
		URL uri;
		try {
			uri=new URL(url);
		} catch (MalformedURLException e) {
			return 3;
		}
		HttpURLConnection urlConn = null;
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			urlConn = (HttpURLConnection)uri.openConnection();
			urlConn.setUseCaches(false);
			urlConn.setInstanceFollowRedirects(true);
			urlConn.setConnectTimeout(30000);
			urlConn.setReadTimeout(30000);
			urlConn.setRequestProperty("connection", "Keep-Alive");
			urlConn.connect();
			// The file is opened before the response stream, so it exists even when the request
			// then fails.
			fos = new FileOutputStream(out);
			in = urlConn.getInputStream();
			if(cancelCheck.check()) {
				urlConn.disconnect();
				return 4;
			}
			
			int size;
			do {
				size = in.read(buf);
				if(cancelCheck.check()) {
					urlConn.disconnect();
					return 4;
				}
				if(size>0)
					fos.write(buf,0,size);
			} while(size!=-1);
			// Closing here lets a write failure on close give 3; the second close in finally then
			// does nothing.
			fos.close();
		} catch (Exception e) {
			if(urlConn!=null)
				urlConn.disconnect();
			e.printStackTrace();
			return 3;
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (Exception e2) {}
			if (in != null)
				try {
					in.close();
				} catch (Exception e2) {}
		}
		
		return 0;
	}

}

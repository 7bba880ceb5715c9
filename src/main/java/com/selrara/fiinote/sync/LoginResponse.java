/*
 * Posts a user name and password to the login endpoint and decodes the reply into account details
 * and a token. login builds the request and passes the raw reply to parseLoginResponse. That
 * method checks the status first and, when it is non-zero, returns an object carrying only that
 * code.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class LoginResponse extends SyncBase{

	public String userId,token;	
	public int accountType,noteQuota,spaceQuota,fileQuota,syncInterval,templateQuota;
	public boolean premium,trial;

	private LoginResponse(int result){
		super();
		this.resultCode =result;
	}
	
	public static LoginResponse login(String userName,String password,CancelCheck cancelCheck){
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		try{
			// Request: a zero byte, then the name and password as short strings.
			out.write(0);
			AppUtils.writeShortString(out, userName);
			AppUtils.writeShortString(out, password);			
		}catch(IOException e){}
		byte[] buffer=HttpClient.post("http://"+AppSettings.serverHost+"/sync/login.jsp", out.toByteArray(),cancelCheck,copyBuffer);
		LoginResponse sync=parseLoginResponse(buffer);
		return sync;
	}

	private static LoginResponse parseLoginResponse(byte[] response){
		int result=parseStatus(response);
		if(result!=0){
			return new LoginResponse(result);
		}
		ByteArrayInputStream bis=null;
		byte[] buff=new byte[8];
		LoginResponse loginResponse=new LoginResponse(result);
		try{
			bis=new ByteArrayInputStream(response);
			bis.skip(3);
			loginResponse.userId=AppUtils.readString(bis);
			// After the three skipped bytes come a string user id and a one-byte account type.
			// Five ints follow in the order read below, not the declaration order, then a flags
			// byte with bit 0 premium and bit 1 trial, then the token string.
			loginResponse.accountType=bis.read();
			loginResponse.noteQuota=AppUtils.readInt(bis,buff);
			loginResponse.spaceQuota=AppUtils.readInt(bis,buff);
			loginResponse.syncInterval=AppUtils.readInt(bis,buff);
			loginResponse.fileQuota=AppUtils.readInt(bis,buff);
			loginResponse.templateQuota=AppUtils.readInt(bis,buff);
			int read=bis.read();
			loginResponse.premium=(read&1)==1;
			loginResponse.trial=(read&2)==2;
			loginResponse.token=AppUtils.readString(bis);
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{
				if(bis!=null)
					bis.close();
			}catch(Exception e){
			}
		}
		return loginResponse;
	}
}

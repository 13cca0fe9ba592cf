/*
 * Holds a message and a result that callers set before calling execute.
 */
package com.jaltevia.user.login;

public abstract class BaseCallback {

	public String message;
	
	public Object result;
	
	
	public void setMessage(String msg){
		this.message = msg;
	}
	
	public void setResult(Object result){
		this.result = result;
	}
	
	public abstract void execute();
}

/*
 * Holds three arrays named like the StartAddr, Code and BitLength inputs of
 * CodeRemoteData.DecodeData. The constructor and setters keep the given references and the getters
 * return them, so changes made through either side are shared.
 */
package com.smarthome.app.model;

public class ModelType {
	
	private int[] StartAddr;
	
	private String[] Code;
	
	private int[] BitLength;
	
	public ModelType(){}
	public ModelType(int[] StartAddr,String[]Code,int[] BitLength){
		this.StartAddr = StartAddr;
		this.Code = Code;
		this.BitLength = BitLength;
	}
	public int[] getStartAddr(){
		return StartAddr;
	}
	public String[] getCode(){
		return Code;
	}
	public int[] getBitLength(){
		return BitLength;
	}
	public void setStartAddr(int[] StartAddr){
		this.StartAddr = StartAddr;
	}
	public void setCode(String[] Code){
		this.Code = Code;
	}
	public void setBitLength(int[] BitLength){
		this.BitLength = BitLength;
	}
}

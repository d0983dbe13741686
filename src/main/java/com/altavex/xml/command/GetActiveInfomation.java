/*
 * Carries a mutable command-type string, initialized to the class's own simple name, behind a
 * getter and setter.
 */
package com.altavex.xml.command;

public class GetActiveInfomation {
	private String commandType = "GetActiveInfomation";
	
	public String getCommandType() {
		return commandType;
	}
	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public String pack(GetActiveInfomation g){
		return null;
	}
	public GetActiveInfomation unpack(String xml){
		return this;
	}
}

package com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm;

/**
 * DTO For responses to commands done by client api
 */
public class CommandResultResponse {
	/**
	 * A next command implies more commands are pending; a null command still sets the flag to
	 * true.
	 */
	public CommandResultResponse(String nextCommand) {
		this.nextCommand = nextCommand;
		this.hasMoreCommands = true;
		this.skipCalculateTransitionResult = false;
	}
	
	/**
	 * No further command, and the transition result is still calculated.
	 */
	public CommandResultResponse() {
		this.hasMoreCommands = false;
		this.skipCalculateTransitionResult = false;
	}
	
	/**
	 * returns A CommandResultResponse, indicating whether transition result calculation must not be performed.
	 * 
	 * @param skipCalculateTransitionResult
	 */
	public CommandResultResponse(boolean skipCalculateTransitionResult) {
		// Used only to control skipping; this form never carries a next command.
		this.hasMoreCommands = false;
		this.skipCalculateTransitionResult = skipCalculateTransitionResult;
	}
	
	private String nextCommand;
	
	/**
	 * indicates if after this command, another is awaiting
	 */
	private Boolean hasMoreCommands;
	
	/**
	 * indicates that calculation of the transition result should be skipped
	 */
	private Boolean skipCalculateTransitionResult;

	public String getNextCommand() {
		return nextCommand;
	}

	public Boolean getHasMoreCommands() {
		return hasMoreCommands;
	}


	public Boolean getSkipCalculateTransitionResult() {
		return skipCalculateTransitionResult;
	}
}

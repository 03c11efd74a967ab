/*
 * Routes one incoming request, when run, to the handler that serves it. Two K-FIDO request types
 * are matched first, case-insensitively, against constants. They start a KContextHandler at
 * message 1, or at message 10 with both database helpers set. Any other value is classified by
 * ASMProcessor.getRequestType and started on the matching ASM handler at message 1. Each branch
 * replaces the processor's shared handler field, which the dialog listeners later send to.
 * Anything unmatched ends in an error response.
 */
package com.dream.magic.fido.authenticator.asm.api;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.protocol.kfido.KFIDOType;

final class RequestDispatcher implements Runnable 
{
	private ASMProcessor processor;

	/**
	 * For ASM requests this string is both classified and passed on as the request JSON; for
	 * K-FIDO requests it only selects the branch.
	 */
	private String type;
	/**
	 * Request JSON for the K-FIDO branches; the ASM branches do not use it.
	 */
	private String payload;
	
	public RequestDispatcher(ASMProcessor processor, String type, String payload) {
		this.processor = processor;
		this.type = type;
		this.payload = payload;
	}
	@Override
	public final void run() {
		
		String requestType = null;
		
		if (this.type.equalsIgnoreCase(KFIDOType.Type_GetKContext)) {
			FidoLog.debug(ASMProcessor.getLogTag(), "KFIDO GetContext 요청 메시지: "+this.type);
			// The handler is built inside run, so it binds to the Looper of the thread running
			// this Runnable, and its messages are handled there.
			this.processor.handler = new KContextHandler(ASMProcessor.getContext(processor), this.payload, ASMProcessor.getSelf(processor));
			((KContextHandler)this.processor.handler).sendEmptyMessage(1);
			return;
		} else if (this.type.equalsIgnoreCase(KFIDOType.Type_ErrorKFIDOReg)) {
			FidoLog.debug(ASMProcessor.getLogTag(), "===Erorr에 의한 K-FIDO 등록 한 인증서 삭제===");
			
			// Message 10 opens database transactions, so the helpers must be set before it is
			// queued.
			this.processor.handler = new KContextHandler(ASMProcessor.getContext(processor), this.payload, ASMProcessor.getSelf(processor));
			((KContextHandler)this.processor.handler).setDbHelpers(this.processor.asmDbHelper, this.processor.authDbHelper);
			((KContextHandler)this.processor.handler).sendEmptyMessage(10);
			return;
		} else {
		
			requestType = ASMProcessor.getRequestType(processor, this.type);
			
			// A null type means the request could not be classified.
			if (requestType == null) {
				ASMProcessor.returnErrorResponse(processor);  // Null request
				return;
			}
			
			// Request types match case-insensitively, so "getinfo" also selects GetInfoHandler.
			if (requestType.equalsIgnoreCase("GetInfo")) {
				FidoLog.debug(ASMProcessor.getLogTag(), "ASM GetInfo 요청 메시지: "+this.type);
				this.processor.handler = new GetInfoHandler(ASMProcessor.getContext(processor), this.type, processor.asmDbHelper, ASMProcessor.getSelf(processor));
				((GetInfoHandler)this.processor.handler).sendEmptyMessage(1);
				return;
			} else if (requestType.equalsIgnoreCase("Register")) {
				FidoLog.debug(ASMProcessor.getLogTag(), "ASM Register 요청 메시지: "+this.type);
				this.processor.handler = new RegisterHandler(ASMProcessor.getContext(processor), this.type, processor.asmDbHelper, processor.authDbHelper, ASMProcessor.getSelf(processor));
				((RegisterHandler)this.processor.handler).sendEmptyMessage(1);
				return;
			} else if (requestType.equalsIgnoreCase("Authenticate")) {
				FidoLog.debug(ASMProcessor.getLogTag(), "ASM Authenticate 요청 메시지: "+this.type);
				this.processor.handler = new AuthenticationHandler(ASMProcessor.getContext(processor), this.type, processor.asmDbHelper, processor.authDbHelper, ASMProcessor.getSelf(processor));
				((AuthenticationHandler)this.processor.handler).sendEmptyMessage(1);
				return;
			} else if (requestType.equalsIgnoreCase("Deregister")) {
				FidoLog.debug(ASMProcessor.getLogTag(), "ASM Deregister 요청 메시지: "+this.type);
				// Only this branch catches construction failures; it returns an error response
				// instead of letting the exception escape run.
				try {
					this.processor.handler = new DeregisterHandler(ASMProcessor.getContext(processor),  this.type, processor.asmDbHelper, processor.authDbHelper, ASMProcessor.getSelf(processor));
					((DeregisterHandler)this.processor.handler).sendEmptyMessage(1);
				} catch (Exception e) {
					FidoLog.debug(ASMProcessor.getLogTag(), "ASM Deregister failed: "+e);
					ASMProcessor.returnErrorResponse(processor);
					return;
				}
				return;
			} else if (requestType.equalsIgnoreCase("GetRegistrations")) {
				FidoLog.debug(ASMProcessor.getLogTag(), "ASM GetRegistrations 요청 메시지: "+this.type);
				this.processor.handler = new GetRegistrationsHandler(ASMProcessor.getContext(processor),  this.type, processor.asmDbHelper, ASMProcessor.getSelf(processor));
				((GetRegistrationsHandler)this.processor.handler).sendEmptyMessage(1);
				return;
			} else if (requestType.equalsIgnoreCase("OpenSettings")) {
				FidoLog.debug(ASMProcessor.getLogTag(), "ASM OpenSettings 요청 메시지: "+this.type);
				this.processor.handler = new OpenSettingsHandler(ASMProcessor.getContext(processor),  this.type, processor.asmDbHelper, ASMProcessor.getSelf(processor));
				((OpenSettingsHandler)this.processor.handler).sendEmptyMessage(1);
				return;
			} 
		}
		
		// Reached when getRequestType returns a name that none of the branches match.
		ASMProcessor.returnErrorResponse(this.processor);  // Unknown request
	}

}

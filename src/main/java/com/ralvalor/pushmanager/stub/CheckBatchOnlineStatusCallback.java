/*
 * Completes a deferred checkBatchOnlineStatus request. A ResMapStrStr outcome is sent back as a
 * REPLY wrapped in the call's result struct, while a handler exception becomes an EXCEPTION
 * message. Both paths write through fcall into fb under the request's seqid, and a failed write is
 * logged before fb is closed.
 */
package com.ralvalor.pushmanager.stub;

import com.ralvalor.pushmanager.thrift.datatype.ResMapStrStr;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.server.AbstractNonblockingServer;

class CheckBatchOnlineStatusCallback
  implements AsyncMethodCallback<ResMapStrStr>
{
  private final AsyncProcessFunction fcall;
  private final AbstractNonblockingServer.AsyncFrameBuffer fb;
  private final int seqid;

  CheckBatchOnlineStatusCallback(PushManagerStub.AsyncProcessor.checkBatchOnlineStatus function, AsyncProcessFunction fcall, AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid)
  {
    this.fcall = fcall;
    this.fb = fb;
    this.seqid = seqid;
  }

  public void onComplete(ResMapStrStr response)
  {
    PushManagerStub.checkBatchOnlineStatus_result result = new PushManagerStub.checkBatchOnlineStatus_result();
    // The response travels in the result struct's success slot, which is how a normal return is
    // encoded.
    result.success = response;
    try
    {
      fcall.sendResponse(fb, result, TMessageType.REPLY, seqid);
      return;
    }
    catch (Exception e)
    {
      PushManagerStub.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
      // The write failure is not rethrown to the handler; closing fb ends the connection instead.
      fb.close();
    }
  }

  public void onError(Exception error)
  {
    TBase msg = (TBase)new TApplicationException(TApplicationException.INTERNAL_ERROR, error.getMessage());
    try
    {
      fcall.sendResponse(fb, msg, TMessageType.EXCEPTION, seqid);
      return;
    }
    catch (Exception e)
    {
      PushManagerStub.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
      fb.close();
    }
  }
}

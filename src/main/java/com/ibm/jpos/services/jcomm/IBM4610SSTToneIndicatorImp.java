/*
 * Plays tone-indicator sounds on a serial printer by feeding queued requests to one daemon thread.
 * sound and soundImmediate copy the current tone settings into a SoundRequest; asynchronous
 * requests get an output ID and are queued, while synchronous ones block until the thread marks
 * them done. The ToneManager thread takes requests in order, marks the service BUSY, writes tone
 * commands while holding the device lock and its I/O semaphore, then posts an OutputCompleteEvent,
 * or an ErrorEvent whose response decides between clearing and re-queuing. close queues a closing
 * request at the front, which ends the thread.
 */
package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.ToneIndicatorServiceState;
import com.ibm.jpos.util.JposEventContainer;
import com.ibm.jpos.util.Tracer;

import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.services.EventCallbacks;

// This is the SST implementation of ToneIndicator
public class IBM4610SSTToneIndicatorImp extends Serial4610ToneIndicatorServiceImp
{
  /**
   * Initialised after the superclass constructor has run; every tone write and both playback locks
   * use this one instance.
   */
  private Serial4610Device serial4610Device =
    getSerial4610Device();

  /**
   * Supplies the tone properties, the async mode and the BUSY/IDLE state, which both the caller's
   * thread and the tone thread read and set.
   */
  private ToneIndicatorServiceState serviceState = null;
  /**
   * Set only in open; every OutputCompleteEvent and ErrorEvent built on the tone thread uses it as
   * its source.
   */
  private Object eventSource = null;

  /**
   * Its thread starts as soon as it is built, so requests are serviced from construction until
   * stop ends the thread.
   */
  private ToneManager toneManager = null;
  /**
   * Each new SoundRequest takes the next value, so the first request gets 1; synchronous and
   * closing requests use up numbers too.
   */
  private int outputIDCount = 0;

  /**
   * Monitor shared by the tone thread, which waits on it after posting an ErrorEvent, and by
   * doneFiring, which notifies it.
   */
  private Object errorFlag = new Object();

  /**
   * Longest single chunk generateTone writes: 25400 ms, which is 254 units of 100 ms and still
   * fits an unsigned byte.
   */
  private static final int MAX_DURATION = 254 * 100;
  /**
   * Added to each chunk's sleep on top of the chunk's own rounded length.
   */
  private static final int TONE_DURATION_PAD = 100;

  private static final String className = "IBM4610SSTToneIndicatorImp";

  protected IBM4610SSTToneIndicatorImp(DeviceServiceAbstraction serviceAbstraction)
    throws JposException
  {
    super(serviceAbstraction);
    Tracer.trace(4, className, "Constructor", "Entry");

    serviceState = (ToneIndicatorServiceState) getDeviceServiceState();

    toneManager = new ToneManager();
    Tracer.trace(4, className, "Constructor", "Exit");
  }

  public void open(String logicalName, EventCallbacks cb) throws JposException
  {
    Tracer.trace(4, className, "open('" + logicalName + "', "
      + cb + ")", "Entry");

    super.open(logicalName, cb);

    // cache the event source
    eventSource = cb.getEventSource();

    Tracer.trace(4, className, "open()", "Exit");
  }

  /**
   * The queue is stopped before the superclass closes. Exceptions from either step are traced and
   * not rethrown.
   */
  public void close() throws JposException
  {
    Tracer.trace(4, className, "close()", "Entry");

    try
    {
      toneManager.stop();

      super.close();
    } catch (Exception e)
    {
      Tracer.trace(4, className, "close()", "exception is "
        + e);
    }

    Tracer.trace(4, className, "close()", "Exit");
  }

  public synchronized void deleteImp() throws JposException
  {
    super.deleteImp();
  }

  public void setDeviceEnabled(boolean deviceEnabled) throws JposException
  {
    super.setDeviceEnabled(deviceEnabled);
  }

  /**
   * Empties the queue, sets IDLE and raises clearProcessed, so a sound already playing stops after
   * its current cycle.
   */
  public void clearOutput() throws JposException
  {
    Tracer.trace(4, className, "clearOutput()", "Entry");

    toneManager.clear();

    Tracer.trace(4, className, "clearOutput()", "Exit");
  }

  public void sound(int numberOfCycles, int interSoundWait)
    throws JposException
  {
    Tracer.trace(4, className, "sound()", "Entry");

    enqueueSound(
      numberOfCycles,
      interSoundWait,
      serviceState.getAsyncMode());

    Tracer.trace(4, className, "sound()", "Exit");
  }

  public void soundImmediate() throws JposException
  {
    Tracer.trace(4, className, "soundImmediate()", "Entry");

    // Queued requests are dropped first, then a single synchronous cycle with no inter-sound wait
    // is played.
    clearOutput();
    enqueueSound(1, 0, false);

    Tracer.trace(4, className, "soundImmediate()", "Exit");
  }

  protected void enqueueSound(int numberOfCycles, int interSoundWait, boolean asyncMode)
    throws JposException
  {
    Tracer.trace(4, className, "enqueueSound()", "Entry");

    // A synchronous endless sound could never return, so it is rejected before anything is queued.
    if (asyncMode == false && numberOfCycles == JposConst.JPOS_FOREVER)
    {
      throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    // The tone settings are copied now, so later property changes do not alter a request that is
    // already queued.
    SoundRequest request =
      new SoundRequest(
        numberOfCycles, interSoundWait, asyncMode,
        serviceState.getTone1Duration(), serviceState.getTone1Pitch(),
        serviceState.getTone1Volume(), serviceState.getTone2Duration(),
        serviceState.getTone2Pitch(), serviceState.getTone2Volume(),
        serviceState.getInterToneWait());

    if (asyncMode == true)
    {
      // The ID is published before queueing, so the caller can read it before the matching
      // OutputCompleteEvent arrives.
      serviceState.setOutputID(request.outputID);

      toneManager.add(request);
    } else /* synchronous */
    {
      // The tone thread only sets IDLE once it finds the queue empty, so any queued or playing
      // request makes a synchronous call fail.
      if (serviceState.getState() == JposConst.JPOS_S_BUSY)
      {
        throw new JposException(JposConst.JPOS_E_BUSY);
      }

      // The caller holds the request's monitor from before queueing, and the tone thread needs
      // that monitor to set done, so its notify cannot be lost before wait starts.
      synchronized (request)
      {
        toneManager.add(request);

        // The call returns only once the tone thread is done with the request; an interrupt
        // is kept for the caller.
        boolean interrupted = false;
        while (request.done == false)
        {
          try
          {
            request.wait();
          } catch (InterruptedException e)
          {
            interrupted = true;
          }
        }
        if (interrupted)
        {
          Thread.currentThread().interrupt();
        }
      }

      // JPOS_E_EXTENDED has already been turned into JPOS_E_FAILURE by the tone thread.
      if (request.errorCode != JposConst.JPOS_SUCCESS)
      {
        throw new JposException(request.errorCode);
      }
    }

    Tracer.trace(4, className, "enqueueSound()", "Exit");
  }

  /**
   * One queued sound: the copied settings in, errorCode and done written back by the tone thread.
   */
  private class SoundRequest
  {
    int cycles;
    int interSoundWait;

    boolean async;

    int tone1Duration;
    int tone1Pitch;
    int tone1Volume;

    int tone2Duration;
    int tone2Pitch;
    int tone2Volume;

    int interToneWait;

    int outputID;
    int errorCode = JposConst.JPOS_SUCCESS;
    boolean done = false;

    private SoundRequest(int cycles, int interSoundWait, boolean async,
      int tone1Duration, int tone1Pitch, int tone1Volume,
      int tone2Duration, int tone2Pitch, int tone2Volume, int interToneWait)
    {
      this.cycles = cycles;
      this.interSoundWait = interSoundWait;

      this.async = async;

      this.tone1Duration = tone1Duration;
      this.tone1Pitch = tone1Pitch;
      this.tone1Volume = tone1Volume;

      this.tone2Duration = tone2Duration;
      this.tone2Pitch = tone2Pitch;
      this.tone2Volume = tone2Volume;

      this.interToneWait = interToneWait;

      outputID = ++outputIDCount;
    }
  }
  private class ToneManager implements Runnable
  {
    /**
     * Also the monitor for the wait in run and the notify in add and addToFront.
     */
    private Vector requestQueue = new Vector();
    private Thread toneThread = new Thread(this);

    /**
     * Written by clear from other threads and reset at the start of each played request.
     */
    private boolean clearProcessed = false;

    private ToneManager()
    {
      toneThread.setDaemon(true);
      toneThread.start();
    }

    public void run()
    {
      Tracer.trace(4, className, "ToneManager.run()", "Entry");

      while (true)
      {
        Tracer.trace(4, className, "ToneManager.run()", "reading request queue");

        SoundRequest request = null;
        synchronized (requestQueue)
        {
          while (requestQueue.isEmpty())
          {
            try
            {
              // IDLE is set each time the thread finds the queue empty, just before it waits.
              serviceState.setState(JposConst.JPOS_S_IDLE);
            } catch (JposException e)
            {
            }

            try
            {
              requestQueue.wait();
            } catch (InterruptedException e)
            {
            }
          }

          // Taken from the head: add appends, while addToFront puts retries and the closing
          // request ahead of the rest.
          request = (SoundRequest) requestQueue.elementAt(0);
          requestQueue.removeElementAt(0);
        }

        Tracer.trace(4, className, "ToneManager.run()", "request was read from queue");
        Tracer.trace(4,
          className,
          "ToneManager.run()",
          "request.errorCode == " + request.errorCode);

        // The closing request from stop ends the thread; anything still queued behind it is never
        // taken.
        if (request.errorCode == JposConst.JPOS_E_CLOSED)
        {
          Tracer.trace(4, className, "ToneManager.run()", "request.errorCode == JPOS_E_CLOSED; returning from run()");
          return;
        }

        try
        {
          serviceState.setState(JposConst.JPOS_S_BUSY);
        } catch (JposException e)
        {
        }

        // Only a request with no error recorded is played; one whose errorCode is already set
        // skips to the reporting below.
        if (request.errorCode == JposConst.JPOS_SUCCESS)
        {
          Tracer.trace(4, className, "ToneManager.run()", "request.errorCode == JPOS_SUCCESS; processing...");

          try
          {
            // The I/O semaphore is held for the whole request, so other writes to the device wait
            // until every cycle has finished.
            // The device lock is taken first, in the order the device's own methods take the two.
            synchronized(serial4610Device) {
            synchronized(serial4610Device.getIOSemaphore())
            {
              clearProcessed = false;
              // JPOS_FOREVER repeats without limit. clearProcessed is checked only between cycles.
              for (int cycle = 0;
                (request.cycles == JposConst.JPOS_FOREVER
                  || cycle < request.cycles) && clearProcessed == false;
                cycle++)
              {
                generateTone(
                  request.tone1Duration,
                  request.tone1Pitch,
                  request.tone1Volume);

                if (request.interToneWait > 0)
                {
                  Thread.sleep(request.interToneWait);
                }

                generateTone(
                  request.tone2Duration,
                  request.tone2Pitch,
                  request.tone2Volume);

                // No wait follows the last cycle. With cycles 3 and interSoundWait 500, the thread
                // waits after cycles 0 and 1 only.
                if ((request.cycles == JposConst.JPOS_FOREVER
                  || cycle < request.cycles - 1)
                  && request.interSoundWait > 0)
                {
                  Thread.sleep(request.interSoundWait);
                }
              }
              if (clearProcessed)
              {
              }
            }
            }
          } catch (InterruptedException ie)
          {
          } catch (JposException e)
          {
            // Offline and write errors are stored on the request; an interrupt ends playback with
            // errorCode unchanged.
            request.errorCode = e.getErrorCode();
          } catch (Exception e)
          {
            Tracer.trace(4,
              className,
              "ToneManager.run()",
              "unexpected exception: " + e.getMessage());
          }
        }

        if (request.async == false)
        {
          // A synchronous caller never sees JPOS_E_EXTENDED; it gets JPOS_E_FAILURE instead.
          if (request.errorCode == JposConst.JPOS_E_EXTENDED)
          {
            request.errorCode = JposConst.JPOS_E_FAILURE;
          }

          Tracer.trace(4,
            className,
            "ToneManager.run()",
            "notifying of synchronous request completion");

          // Taken under the request's monitor so the caller blocked in enqueueSound wakes and sees
          // done.
          synchronized (request)
          {
            request.done = true;
            request.notify();
          }

          Tracer.trace(4,
            className,
            "ToneManager.run()",
            "notification complete");
        } else
        {
          if (request.errorCode == JposConst.JPOS_E_EXTENDED)
          {
            // An asynchronous JPOS_E_EXTENDED failure is dropped with no event.
            continue;
          } else if (request.errorCode == JposConst.JPOS_SUCCESS)
          {
            Tracer.trace(4,
              className,
              "ToneManager.run()",
              "posting OutputCompleteEvent");

            OutputCompleteEvent outputCompleteEvent =
              new OutputCompleteEvent(eventSource, request.outputID);

            try
            {
              getEventQueueManager().postEvent(outputCompleteEvent);
            } catch (JposException e)
            {
            }
          } else
          {
            // The ErrorEvent starts with a RETRY response, which the event's receiver may change.
            POSSToneIndicatorErrorEvent container =
              new POSSToneIndicatorErrorEvent(request.errorCode);

            Tracer.trace(
              4,
              className,
              "ToneManager.run()",
              "synchronizing on errorFlag");

            // errorFlag is held from posting until wait releases it, and doneFiring needs it to
            // notify, so the wake-up cannot come before the wait.
            synchronized (errorFlag)
            {
              Tracer.trace(4,
                className,
                "ToneManager.run()",
                "posting ErrorEvent");

              try
              {
                getEventQueueManager().postEvent(container);
              } catch (JposException e)
              {
                // no event, so no answer will come: the request is dropped
                continue;
              }

              try
              {
                Tracer.trace(4,
                  className,
                  "ToneManager.run()",
                  "waiting on errorFlag notification");
                errorFlag.wait();
                Tracer.trace(4,
                  className,
                  "ToneManager.run()",
                  "wait satisfied");
              } catch (InterruptedException e)
              {
              }
            }

            // By now doneFiring has run, so the response holds whatever the receiver set.
            if (((ErrorEvent) container.getJposEvent()).getErrorResponse()
              == JposConst.JPOS_ER_CLEAR)
            {
              Tracer.trace(4,
                className,
                "ToneManager.run()",
                "errorResponse == JPOS_ER_CLEAR");
              try
              {
                // Clearing drops the failed request along with the rest of the queue.
                clearOutput();
                continue;
              } catch (JposException e)
              {
              }
            } else
            {
              Tracer.trace(4,
                className,
                "ToneManager.run()",
                "errorResponse == JPOS_ER_RETRY");
              // Any response other than JPOS_ER_CLEAR puts the request back at the head, with its
              // errorCode still set.
              addToFront(request);
            }
          }
        }
      }
    }

    /**
     * Must run before the service is closed. Pending requests are discarded before the closing
     * request is placed at the front.
     */
    void stop()
    {
      Tracer.trace(4, className, "ToneManager.stop()", "Entry");
      clear();

      // Takes an output ID like any other request but is never played; its errorCode alone ends
      // run.
      SoundRequest request =
        new SoundRequest(
          0, 0, true,
          0, 0, 0,
          0, 0, 0,
          0);
      request.errorCode = JposConst.JPOS_E_CLOSED;
      addToFront(request);

      Tracer.trace(4, className, "ToneManager.stop()", "Exit");
    }

    /**
     * notify wakes the single tone thread if it is waiting on an empty queue.
     */
    void add(SoundRequest request)
    {
      Tracer.trace(4, className, "ToneManager.add()", "Entry");
      synchronized (requestQueue)
      {
        requestQueue.addElement(request);
        requestQueue.notify();
      }
      Tracer.trace(4, className, "ToneManager.add()", "Exit");
    }

    void addToFront(SoundRequest request)
    {
      Tracer.trace(4, className, "ToneManager.addToFront()", "Entry");
      synchronized (requestQueue)
      {
        requestQueue.insertElementAt(request, 0);
        requestQueue.notify();
      }
      Tracer.trace(4, className, "ToneManager.addToFront()", "Exit");
    }

    void clear()
    {
      Tracer.trace(4, className, "ToneManager.clear()", "Entry");
      synchronized (requestQueue)
      {
        requestQueue.removeAllElements();
      }

      try
      {
        serviceState.setState(JposConst.JPOS_S_IDLE);
      } catch (JposException e)
      {
      }

      clearProcessed = true;
      Tracer.trace(4, className, "ToneManager.clear()", "Exit");
    }

    /**
     * Throws JPOS_E_OFFLINE before each tone if the device is offline. A pitch or volume of zero
     * or less plays silence for the duration; a duration of zero or less writes nothing.
     */
    private void generateTone(int duration, int pitch, int volume)
      throws JposException, InterruptedException
    {
      Tracer.trace(4, className, "ToneManager.generateTone()", "Entry");
      if (!serial4610Device.isOnline())
      {
        throw new JposException(JposConst.JPOS_E_OFFLINE);
      }

      if (pitch <= 0 || volume <= 0)
      {
        Thread.sleep(duration);
      } else
      {
        // For duration 30000, the first chunk is 254 units and sleeps 25500 ms; the remaining 4600
        // becomes 46 units and sleeps 4700 ms; then duration is negative and the loop ends.
        while (duration > 0)
        {
          // long tones are written as consecutive chunks of at most
          // MAX_DURATION milliseconds each

          byte durationSST =
            calcDurationSST(duration > MAX_DURATION ? MAX_DURATION : duration);

          byte requestBytes[] =
            {
              27, 7, durationSST, calcN2(calcFreqSST(pitch), volume)
            };

          serial4610Device.write(requestBytes);

          // The sleep follows the rounded chunk, not the request: 250 ms becomes 2 units, so the
          // thread sleeps 300 ms.
          Thread.sleep(
            TONE_DURATION_PAD
              // durationSST holds an unsigned value
              + (durationSST & 0xff) * 100);

          duration -= MAX_DURATION;
        }
      }
      Tracer.trace(4, className, "ToneManager.generateTone()", "Exit");
    }

    private void stopTone() throws JposException
    {
      Tracer.trace(4, className, "ToneManager.stopTone()", "Entry");
      byte requestBytes[] = { 27, 7, 0, 47 };
      serial4610Device.write(requestBytes);
      Tracer.trace(4, className, "ToneManager.stopTone()", "Exit");
    }

    // duration in units of 100 milliseconds, at least 1
    private byte calcDurationSST(int durationMillis)
    {
      // Integer division truncates: 250 gives 2, 199 gives 1, 50 gives 1, and 25400 gives 254.
      return durationMillis < 100 ?
          (byte) (0x01) : (byte) (durationMillis / 100);
    }

    private int calcFreqSST(int frequencyHz)
    {
      int freqSST = frequencyHz;

      // Pitches are clamped to 261–3953 Hz, so 100 becomes 261 and 5000 becomes 3953.
      if (frequencyHz < 261)
        freqSST = 261;
      else if (frequencyHz > 3953)
        freqSST = 3953;

      return freqSST;
    }

    // n2 is found by counting semitone steps down to middle C
    private byte calcN2(int freqHz, int volume)
    {
      // Close to the twelfth root of two, the ratio between neighbouring semitones.
      double scaleNote = 1.0595;
      double currentScaleFreq = freqHz;

      int n2 = 0;
      // For 523 Hz, eleven divisions leave about 277, still above 261.7, and the twelfth leaves
      // about 261.5, so n2 is 12.
      while (currentScaleFreq > 261.7)
      {
        currentScaleFreq /= scaleNote;
        n2++;
      }

      // octave goes in the upper bits, semitone in the lower 4 bits
      int octave = n2 / 12;
      int tone = n2 % 12;

      // a volume below 50 sets the top bit
      int halfVolume = (volume < 50 ? 1 : 0);

      // For n2 of 12 and volume 40: octave 1, tone 0, so 16 + 128 = 144, stored as the signed byte
      // -112.
      return (byte) (tone + octave * 16 + halfVolume * 128);
    }
  }

  /**
   * Wraps the ErrorEvent the tone thread posts; doneFiring releases the tone thread once the event
   * has been delivered.
   */
  private class POSSToneIndicatorErrorEvent implements JposEventContainer
  {
    private ErrorEvent errorEvent;

    public POSSToneIndicatorErrorEvent(int errorCode)
    {
      // Extended code 0, output locus, and RETRY as the default response that run reads back.
      errorEvent =
        new ErrorEvent(
          eventSource,
          errorCode,
          0,
          JposConst.JPOS_EL_OUTPUT,
          JposConst.JPOS_ER_RETRY);
    }

    public JposEvent getJposEvent()
    {
      return errorEvent;
    }

    public void prepareToFire()
    {
    }

    public void doneFiring()
    {
      Tracer.trace(4,
        className,
        "POSSToneIndicatorErrorEvent.doneFiring()",
        "notifying errorFlag");

      synchronized (errorFlag)
      {
        // Wakes the tone thread blocked in errorFlag.wait so it can act on the response.
        errorFlag.notify();
        Tracer.trace(4,
          className,
          "POSSToneIndicatorErrorEvent.doneFiring()",
          "notification complete");
      }
    }
  }
}

package com.ibm.jpos.services.ibmprinter;

import com.ibm.jpos.services.EventQueueManager;
import com.ibm.jpos.services.POSPrinterServiceState;
import com.ibm.jpos.util.JposEventContainer;
import com.ibm.jpos.util.Tracer;

import java.util.Hashtable;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

/**
 * Runs the printer requests one after the other, in the order they are posted, on a thread of its
 * own, and hands each to the PrintQueueManagerCallback.
 * <P>
 * A synchronous request (AsyncMode false, or a request that has no async mode) makes post wait
 * until it is done and throws its JposException. An asynchronous request gets the next OutputID
 * and post returns at once; when it is done an OutputCompleteEvent follows, and when it fails an
 * ErrorEvent (ErrorLevel and ErrorStation set before it is delivered) whose response decides:
 * JPOS_ER_RETRY processes it again, JPOS_ER_CLEAR drops it and all output behind it.
 * printImmediate requests skip the queue and run on the caller's thread.
 * <P>
 * State is JPOS_S_BUSY while requests are waiting or running, JPOS_S_ERROR while an ErrorEvent
 * waits for its response and JPOS_S_IDLE when the queue is empty; on the change to idle with
 * FlagWhenIdle set, the flag is cleared and StatusUpdateEvent PTR_SUE_IDLE is posted.
 * <P>
 * The queue also knows each station's rotation as posted (by rotatePrint requests not yet run),
 * which the service compiles print data with.
 */
public class PrintQueueManager implements JposConst, POSPrinterConst
{
	private static final String className = "PrintQueueManager";

	private static final Integer NORMAL = Integer.valueOf(PTR_RP_NORMAL);

	private POSPrinterServiceState serviceState;

	private EventQueueManager eventQueueManager;

	private Object eventSource;

	private PrintQueueManagerCallback callback;

	/**
	 * The requests waiting (QueueEntry)
	 */
	private Vector queue = new Vector();

	/**
	 * The thread processing the queue, null while the queue is empty
	 */
	private Thread worker = null;

	private int outputID = 0;

	/**
	 * Counts the clearOutput calls and CLEAR responses; a request queued before the last one gets
	 * no events.
	 */
	private int clearCount = 0;

	/**
	 * Station to rotation as posted, and as last run on the device
	 */
	private Hashtable postingRotations = new Hashtable();

	private Hashtable deviceRotations = new Hashtable();

	/**
	 * The stations for which a transaction has been posted and not yet ended: text printed there
	 * may not be compiled before it is processed.
	 */
	private Hashtable transactionStations = new Hashtable();

	/**
	 * A request in the queue and its outcome.
	 */
	private static class QueueEntry
	{
		PrintQueueElement element;

		boolean async;

		int outputID;

		int clearCount;

		boolean done = false;

		JposException exception = null;
	}

	/**
	 * @param serviceState the state holding OutputID, State, ErrorLevel, ErrorStation and FlagWhenIdle
	 * @param eventQueueManager where the events go
	 * @param eventSource the source of the events
	 * @param callback what processes the requests
	 */
	public PrintQueueManager(POSPrinterServiceState serviceState, EventQueueManager eventQueueManager,
			Object eventSource, PrintQueueManagerCallback callback)
	{
		this.serviceState = serviceState;
		this.eventQueueManager = eventQueueManager;
		this.eventSource = eventSource;
		this.callback = callback;
	}

	/**
	 * Queues a request. Returns at once for an asynchronous request, after it is done for a
	 * synchronous one.
	 *
	 * @exception JposException the failure of a synchronous request
	 */
	public void post(PrintQueueElement element) throws JposException
	{
		Tracer.trace(4, className, "post(" + element.getClass().getName() + ")", "Entry");

		QueueEntry entry = new QueueEntry();
		entry.element = element;
		entry.async = (element instanceof PrintQueueData) && ((PrintQueueData) element).isAsyncMode();

		// A request posted by a callback method runs in its place.
		if (element instanceof PrintImmediateData || isWorker())
		{
			process(element);
			Tracer.trace(4, className, "post()", "Exit");
			return;
		}

		synchronized (this)
		{
			if (element instanceof RotatePrintData)
			{
				RotatePrintData data = (RotatePrintData) element;
				postingRotations.put(Integer.valueOf(data.getStation()), Integer.valueOf(data.getRotation()));
			}
			if (element instanceof TransactionPrintData
					&& ((TransactionPrintData) element).getControl() == PTR_TP_TRANSACTION)
				transactionStations.put(Integer.valueOf(((TransactionPrintData) element).getStation()), Boolean.TRUE);

			if (entry.async)
			{
				entry.outputID = ++outputID;
				serviceState.setOutputID(entry.outputID);
			}
			entry.clearCount = clearCount;
			queue.addElement(entry);
			serviceState.setState(JPOS_S_BUSY);

			if (worker == null)
			{
				worker = new Thread(new Runnable()
				{
					public void run()
					{
						runQueue();
					}
				}, className);
				worker.setDaemon(true);
				worker.start();
			}

			while (!entry.async && !entry.done)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					throw new JposException(JPOS_E_FAILURE, "Interrupted", e);
				}
			}
		}

		Tracer.trace(4, className, "post()", "Exit");
		if (entry.exception != null)
			throw entry.exception;
	}

	/**
	 * Returns the rotation the station has after the requests posted so far.
	 */
	public synchronized int getPostingRotation(int station)
	{
		Integer rotation = (Integer) postingRotations.get(Integer.valueOf(station));
		return (rotation == null) ? PTR_RP_NORMAL : rotation.intValue();
	}

	/**
	 * Drops every waiting request; a synchronous one fails with JPOS_E_FAILURE. All stations are
	 * back to normal rotation and out of transaction. A request being processed finishes, without
	 * events.
	 */
	public synchronized void clearOutput() throws JposException
	{
		Tracer.trace(4, className, "clearOutput()", "Entry");
		clearQueue();
		postingRotations.clear();
		deviceRotations.clear();
		transactionStations.clear();
		Tracer.trace(4, className, "clearOutput()", "Exit");
	}

	private void clearQueue()
	{
		clearCount++;
		for (int i = 0; i < queue.size(); i++)
		{
			QueueEntry entry = (QueueEntry) queue.elementAt(i);
			entry.exception = new JposException(JPOS_E_FAILURE, "Output cleared");
			entry.done = true;
		}
		queue.removeAllElements();
		postingRotations = (Hashtable) deviceRotations.clone();
		notifyAll();
	}

	/**
	 * The worker: processes the queue until it is empty, then makes the state idle.
	 */
	private void runQueue()
	{
		while (true)
		{
			QueueEntry entry;
			synchronized (this)
			{
				if (queue.isEmpty())
				{
					worker = null;
					setIdle();
					return;
				}
				entry = (QueueEntry) queue.elementAt(0);
				queue.removeElementAt(0);
			}

			JposException exception = null;
			while (true)
			{
				exception = null;
				try
				{
					process(entry.element);
				}
				catch (JposException e)
				{
					exception = e;
				}

				if (exception == null || !entry.async || isCleared(entry))
					break;

				if (postError(entry, exception) != JPOS_ER_RETRY)
				{
					synchronized (this)
					{
						if (!isCleared(entry))
							clearQueue();
					}
					break;
				}
				setState(JPOS_S_BUSY);
			}

			synchronized (this)
			{
				if (entry.element instanceof RotatePrintData)
				{
					Integer station = Integer.valueOf(((RotatePrintData) entry.element).getStation());
					if (exception == null)
						deviceRotations.put(station, Integer.valueOf(((RotatePrintData) entry.element).getRotation()));
					else deviceRotations.put(station, NORMAL);
					if (exception != null && !entry.async)
						postingRotations.put(station, NORMAL);
				}
				if (entry.element instanceof TransactionPrintData
						&& ((TransactionPrintData) entry.element).getControl() == PTR_TP_NORMAL)
					transactionStations.remove(Integer.valueOf(((TransactionPrintData) entry.element).getStation()));

				if (!entry.done)
				{
					entry.exception = exception;
					entry.done = true;
				}
				notifyAll();
			}

			if (entry.async && exception == null && !isCleared(entry))
				eventQueueManager.postEvent(new OutputCompleteEvent(eventSource, entry.outputID));
		}
	}

	/**
	 * Hands the request to the callback method for its type.
	 */
	private void process(PrintQueueElement element) throws JposException
	{
		try
		{
			if (element instanceof PrintNormalDataVector)
				callback.processPrintNormalDataVector((PrintNormalDataVector) element);
			else if (element instanceof PrintNormalData)
			{
				// Text posted inside a transaction is compiled when it is processed, so it goes the
				// way of the vector.
				if (isInTransaction(((PrintNormalData) element).getStation()))
				{
					PrintNormalDataVector vector = new PrintNormalDataVector();
					vector.addElement(element);
					callback.processPrintNormalDataVector(vector);
				}
				else callback.processPrintNormal((PrintNormalData) element);
			}
			else if (element instanceof PrintImmediateData)
				callback.processPrintImmediate((PrintImmediateData) element);
			else if (element instanceof PrintTwoNormalData)
				callback.processPrintTwoNormal((PrintTwoNormalData) element);
			else if (element instanceof SetBitmapData)
				callback.processSetBitmap((SetBitmapData) element);
			else if (element instanceof PrintBitmapData)
				callback.processPrintBitmap((PrintBitmapData) element);
			else if (element instanceof PrintBarCodeData)
				callback.processPrintBarCode((PrintBarCodeData) element);
			else if (element instanceof CutPaperData)
				callback.processCutPaper((CutPaperData) element);
			else if (element instanceof RotatePrintData)
				callback.processRotatePrint((RotatePrintData) element);
			else if (element instanceof TransactionPrintData)
				callback.processTransactionPrint((TransactionPrintData) element);
			else if (element instanceof ValidateDataData)
				callback.processValidateData((ValidateDataData) element);
			else if (element instanceof BeginInsertionData)
				callback.processBeginInsertion((BeginInsertionData) element);
			else if (element instanceof EndInsertionData)
				callback.processEndInsertion((EndInsertionData) element);
			else if (element instanceof BeginRemovalData)
				callback.processBeginRemoval((BeginRemovalData) element);
			else if (element instanceof EndRemovalData)
				callback.processEndRemoval((EndRemovalData) element);
			else if (element instanceof DirectIOData)
				callback.processDirectIO((DirectIOData) element);
			else if (element instanceof SetCharacterSetData)
				callback.processSetCharacterSet((SetCharacterSetData) element);
			else if (element instanceof SetLogoData)
				callback.processSetLogo((SetLogoData) element);
			else throw new JposException(JPOS_E_FAILURE, "Unknown request: " + element.getClass().getName());
		}
		catch (RuntimeException e)
		{
			throw new JposException(JPOS_E_FAILURE, e.toString(), e);
		}
	}

	private synchronized boolean isWorker()
	{
		return Thread.currentThread() == worker;
	}

	private synchronized boolean isInTransaction(int station)
	{
		return transactionStations.containsKey(Integer.valueOf(station));
	}

	private synchronized boolean isCleared(QueueEntry entry)
	{
		return entry.clearCount != clearCount;
	}

	/**
	 * Posts the ErrorEvent of a failed asynchronous request and waits for the application's
	 * response. A clearOutput while waiting counts as JPOS_ER_CLEAR.
	 */
	private int postError(final QueueEntry entry, JposException exception)
	{
		Tracer.trace(4, className, "postError(" + exception.getErrorCode() + ")", "Entry");

		final ErrorEvent event = new ErrorEvent(eventSource, exception.getErrorCode(), exception
				.getErrorCodeExtended(), JPOS_EL_OUTPUT, JPOS_ER_RETRY);
		final boolean[] fired = new boolean[1];
		JposEventContainer container = new JposEventContainer()
		{
			public JposEvent getJposEvent()
			{
				return event;
			}

			public void prepareToFire()
			{
				try
				{
					serviceState.setErrorLevel(entry.element.getErrorLevel());
					serviceState.setErrorStation(getStation(entry.element));
				}
				catch (JposException e)
				{
				}
			}

			public void doneFiring()
			{
				synchronized (PrintQueueManager.this)
				{
					fired[0] = true;
					PrintQueueManager.this.notifyAll();
				}
			}
		};

		setState(JPOS_S_ERROR);
		eventQueueManager.postEvent(container);

		synchronized (this)
		{
			while (!fired[0] && !isCleared(entry))
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					return JPOS_ER_CLEAR;
				}
			}
		}

		int response = fired[0] ? event.getErrorResponse() : JPOS_ER_CLEAR;
		Tracer.trace(4, className, "postError()", "Exit: " + response);
		return response;
	}

	private static int getStation(PrintQueueElement element)
	{
		if (element instanceof PrintNormalDataVector)
			element = (PrintQueueElement) ((PrintNormalDataVector) element).firstElement();
		return ((PrintQueueData) element).getStation();
	}

	/**
	 * Called with the lock held when the queue is empty.
	 */
	private void setIdle()
	{
		setState(JPOS_S_IDLE);
		if (serviceState.getFlagWhenIdle())
		{
			serviceState.setFlagWhenIdle(false);
			eventQueueManager.postEvent(new StatusUpdateEvent(eventSource, PTR_SUE_IDLE));
		}
	}

	private void setState(int state)
	{
		try
		{
			serviceState.setState(state);
		}
		catch (JposException e)
		{
			Tracer.trace(4, className, "setState(" + state + ")", "failed: " + e.getMessage());
		}
	}

}

package com.ibm.jpos.services.ibmprinter;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.util.Tracer;

import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.OutputCompleteEvent;

/**
 * Queues the PrintData of CommApiPOSPrinterServiceImp and hands each, in order, to its
 * PrinterOutput on a thread of its own. When printLine returns, printlineSyncMode of the data's
 * station(s) is set and notified, which a synchronous caller waits for; after the last data of an
 * asynchronous OutputID an OutputCompleteEvent follows, and when the queue is empty the output's
 * setIdle is called.
 * <P>
 * Data is held back, not queued: on a station in transaction mode (setTransactionMode) until the
 * transaction ends, except downloads (feedDir 16); and data rotated sideways (PTR_RP_LEFT90,
 * PTR_RP_RIGHT90), which puts its station in sideways mode until data of normal rotation comes
 * for it. Held data counts as done for the caller (printlineSyncMode is set) and as not pending.
 * Stations are bits (journal 1, receipt 2, slip 4); a two-station code stands for both.
 */
public class PrinterCommunicationsManager implements JposConst, POSPrinterConst
{
	private static final String className = "PrinterCommunicationsManager";

	private DeviceServiceAbstraction deviceServiceAbstraction;

	private PrinterOutput output;

	/**
	 * The data waiting for the output, and the data held back (PrintData)
	 */
	private Vector queue = new Vector();

	private Vector held = new Vector();

	/**
	 * The data being printed, null if none
	 */
	private PrintData printing = null;

	/**
	 * The station bits in transaction mode and in sideways mode
	 */
	private int transactionStations = 0;

	private int sidewaysStations = 0;

	/**
	 * The thread printing the queue, null while the queue is empty
	 */
	private Thread worker = null;

	/**
	 * Counts the clearOutput calls; data printed across one gets no OutputCompleteEvent.
	 */
	private int clearCount = 0;

	public PrinterCommunicationsManager(DeviceServiceAbstraction deviceServiceAbstraction, PrinterOutput output)
	{
		this.deviceServiceAbstraction = deviceServiceAbstraction;
		this.output = output;
	}

	/**
	 * Queues the data, or holds it back (see above).
	 */
	public void addData(PrintData data)
	{
		Tracer.trace(4, className, "addData(" + data.station + ")", "Entry");
		boolean queued;
		synchronized (this)
		{
			int stations = data.station & 7;
			if (data.rotation == PTR_RP_LEFT90 || data.rotation == PTR_RP_RIGHT90)
				sidewaysStations |= stations;
			else if ((sidewaysStations & stations) != 0)
			{
				sidewaysStations &= ~stations;
				release();
			}

			queued = (stations & sidewaysStations) == 0 && ((stations & transactionStations) == 0 || data.feedDir == 16);
			if (queued)
				queue(data);
			else held.addElement(data);
		}
		if (!queued)
			signal(data);
		Tracer.trace(4, className, "addData()", "Exit");
	}

	/**
	 * Drops all queued and held data and ends transaction and sideways mode. Data being printed
	 * is finished, without an OutputCompleteEvent.
	 */
	public synchronized void clearOutput()
	{
		Tracer.trace(4, className, "clearOutput()", "Entry");
		clearCount++;
		queue.removeAllElements();
		held.removeAllElements();
		transactionStations = 0;
		sidewaysStations = 0;
		Tracer.trace(4, className, "clearOutput()", "Exit");
	}

	/**
	 * Returns true if a station of the code is in transaction mode.
	 */
	public synchronized boolean getTransactionMode(int station)
	{
		return (transactionStations & station & 7) != 0;
	}

	/**
	 * Begins or ends transaction mode; at its end the held data is queued.
	 */
	public synchronized void setTransactionMode(int station, boolean transactionMode)
	{
		Tracer.trace(4, className, "setTransactionMode(" + station + ", " + transactionMode + ")", "Entry");
		if (transactionMode)
			transactionStations |= station & 7;
		else
		{
			transactionStations &= ~station;
			release();
		}
		Tracer.trace(4, className, "setTransactionMode()", "Exit");
	}

	/**
	 * Returns true if a station of the code is in sideways mode.
	 */
	public synchronized boolean getRotateSidewaysMode(int station)
	{
		return (sidewaysStations & station & 7) != 0;
	}

	/**
	 * Returns true if data of the station is queued or being printed.
	 */
	public synchronized boolean outputPending(int station)
	{
		if (printing != null && (printing.station & station) != 0)
			return true;
		for (int i = 0; i < queue.size(); i++)
			if ((((PrintData) queue.elementAt(i)).station & station) != 0)
				return true;
		return false;
	}

	/**
	 * Queues the held data whose stations are in neither mode any more, in order.
	 */
	private void release()
	{
		for (int i = 0; i < held.size();)
		{
			PrintData data = (PrintData) held.elementAt(i);
			if ((data.station & 7 & (transactionStations | sidewaysStations)) == 0)
			{
				held.removeElementAt(i);
				queue(data);
			}
			else i++;
		}
	}

	private void queue(PrintData data)
	{
		queue.addElement(data);
		try
		{
			deviceServiceAbstraction.getDeviceServiceState().setState(JPOS_S_BUSY);
		}
		catch (JposException e)
		{
		}
		if (worker == null)
		{
			worker = new Thread(new Runnable()
			{
				public void run()
				{
					printQueue();
				}
			}, className);
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * The worker: prints the queue until it is empty, then calls setIdle.
	 */
	private void printQueue()
	{
		while (true)
		{
			PrintData data;
			int count;
			synchronized (this)
			{
				if (queue.isEmpty())
				{
					worker = null;
					break;
				}
				data = (PrintData) queue.elementAt(0);
				queue.removeElementAt(0);
				printing = data;
				count = clearCount;
			}

			boolean printed = false;
			try
			{
				output.printLine(data.station, data);
				printed = true;
			}
			catch (Exception e)
			{
				Tracer.trace(4, className, "printQueue()", "printLine failed: " + e);
			}

			boolean complete;
			synchronized (this)
			{
				printing = null;
				complete = printed && data.asyncMode && count == clearCount && !hasOutputID(queue, data.outputID)
						&& !hasOutputID(held, data.outputID);
			}
			if (printed)
				signal(data);
			if (complete)
			{
				try
				{
					deviceServiceAbstraction.getEventQueueManager().postEvent(
							new OutputCompleteEvent(deviceServiceAbstraction.getEventSource(), data.outputID));
				}
				catch (JposException e)
				{
					Tracer.trace(4, className, "printQueue()", "no OutputCompleteEvent: " + e);
				}
			}
		}

		try
		{
			output.setIdle();
		}
		catch (Exception e)
		{
			Tracer.trace(4, className, "printQueue()", "setIdle failed: " + e);
		}
	}

	private static boolean hasOutputID(Vector datas, int outputID)
	{
		for (int i = 0; i < datas.size(); i++)
		{
			PrintData data = (PrintData) datas.elementAt(i);
			if (data.asyncMode && data.outputID == outputID)
				return true;
		}
		return false;
	}

	/**
	 * Sets and notifies printlineSyncMode of the data's stations.
	 */
	private static void signal(PrintData data)
	{
		synchronized (data.printlineSyncMode)
		{
			for (int station = 1; station <= 4; station <<= 1)
				if ((data.station & station) != 0)
					data.printlineSyncMode[station] = true;
			data.printlineSyncMode.notifyAll();
		}
	}
}

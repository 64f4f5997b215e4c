package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.CashDrawerServiceImp;
import com.ibm.jpos.services.CashDrawerServiceState;
import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.ServiceInstanceImp;

import java.awt.Toolkit;
import java.util.TooManyListenersException;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;

/**
 *
 * This class is the main implementation of the serial Cash Drawer.
 *
 * The CashDrawerServiceImp interface defines all abstract methods that need to
 * be implemented to create a jpos Cash Drawer device,
 * based on the DeviceService difineded in JPOS. This is implemented for Serial
 * devices.
 */

public abstract class Serial4610CashDrawerServiceImp
        extends Serial4610DeviceServiceImp
        implements CashDrawerServiceImp {



    /** Constructor */
    protected Serial4610CashDrawerServiceImp(DeviceServiceAbstraction deviceServiceAbstraction)
            throws JposException {
        super(deviceServiceAbstraction);

        try {
            getSerial4610Device().addSerial4610TillClosedListener(
                    new Serial4610TillClosedListenerImpl());
            getSerial4610Device().addSerial4610TillOpenedListener(
                    new Serial4610TillOpenedListenerImpl());
        } catch (TooManyListenersException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE,
                    "Internal error: caught TooManyListenersException", e);
        }
    }

    /** Delete all internal objects used by the particular instance. */
    public synchronized void deleteImp() throws JposException {
        super.deleteImp();

        getSerial4610Device().removeSerial4610TillClosedListener();
        getSerial4610Device().removeSerial4610TillOpenedListener();
    }

    /**
     * Create an instance of the CashDrawerServiceImp, based on the attributes
     * specified by the DeviceServiceAbstraction.
     *
     * @see DeviceServiceAbstraction
     */
    public static ServiceInstanceImp createImp(DeviceServiceAbstraction deviceServiceAbstraction)
            throws JposException {
        return Serial4610ImpFactory.createImp(deviceServiceAbstraction);
    }

    // listener implementation
    /**
     * @see CashDrawerServiceImp
     */
    synchronized void serial4610TillClosedOccurred() {
        ((CashDrawerServiceState) getDeviceServiceState()).setDrawerOpened(false);
        try {
            // status 0: drawer closed
            StatusUpdateEvent se = new StatusUpdateEvent(
                    getDeviceServiceAbstraction().getEventSource(),
                    CashDrawerConst.CASH_SUE_DRAWERCLOSED);
            getDeviceServiceAbstraction().getEventQueueManager().postEvent(se);
        } catch (JposException e) {
            e.printStackTrace();
        }
    }

    /**
     * @see CashDrawerServiceImp
     */
    synchronized void serial4610TillOpenedOccurred() {
        ((CashDrawerServiceState) getDeviceServiceState()).setDrawerOpened(true);
        try {
            // status 1: drawer open
            StatusUpdateEvent se = new StatusUpdateEvent(
                    getDeviceServiceAbstraction().getEventSource(),
                    CashDrawerConst.CASH_SUE_DRAWEROPEN);
            getDeviceServiceAbstraction().getEventQueueManager().postEvent(se);
        } catch (JposException e) {
            // ignore the exception
        }
    }

    /**
     * @see CashDrawerServiceImp
     */
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        super.setDeviceEnabled(deviceEnabled);

        if (deviceEnabled == true) {
            //be sure the status is right.
            initStatus();
        }
    }

    /** default time to wait for "OpenDrawer". */
    public static final int DEFAULT_OPEN_DRAWER_WAIT_TIME = 300;

    /** default claim timeout for a cash drawer. */
    public static final int DEFAULT_CLAIM_TIMEOUT = 250;

    /**
     * @see CashDrawerServiceImp
     */
    public void openDrawer() throws JposException {
        getSerial4610Device().openTill();
        try {
            Thread.currentThread().sleep(getOpenDrawerWaitTime());
        } catch (InterruptedException e) {
            // ignore exceptions
        }
    }

    /** The default wait time used for setting the WaitForDrawerClose property. */
    public static final int DEFAULT_WAIT_DRAWER_CLOSE_WAIT_TIME = 300;

    /**
     * @see CashDrawerServiceImp
     */
    public void waitForDrawerClose(
            int beepTimeout,
            int beepFrequency,
            int beepDuration,
            int beepDelay)
            throws JposException {
        //not implemented, the DrawerClosed and DrawerOpen status events are always
        //available.
    }

    /**
     * @see CashDrawerServiceImp
     */
    public void beep(int frequency, int duration, int delay) throws JposException {
        //do a simple beep here:

        try {
            Toolkit.getDefaultToolkit().beep();
        } catch (Throwable th) {
            //for systems where the Toolkit beep fails (no sound settting,
            //non graphical system) print a special key on System.out
            //which will be a beep on most consoles:
            System.out.print("\u0007");
            System.out.flush();
        }

        //sleep for the necessary times:
        try {
            Thread.currentThread().sleep(delay);
        } catch (InterruptedException e) {
            // ignore exceptions
        }
    }

        /**
         * @see CashDrawerServiceImp
         */
        public int getWaitDrawerCloseWaitTime()
            throws JposException {
            return DEFAULT_WAIT_DRAWER_CLOSE_WAIT_TIME;
    }

    protected int getOpenDrawerWaitTime() {
        return DEFAULT_OPEN_DRAWER_WAIT_TIME;
    }
    /**
     * Initialize internal status from the current till state.
     */
    protected void initStatus() throws JposException {
        ((CashDrawerServiceState) getDeviceServiceState()).setDrawerOpened(
                getSerial4610Device().isTillOpen());
    }

    private class Serial4610TillClosedListenerImpl implements Serial4610TillClosedListener {
        public void serial4610TillClosedOccurred() {
            Serial4610CashDrawerServiceImp.this.serial4610TillClosedOccurred();
        }

    }

    private class Serial4610TillOpenedListenerImpl implements Serial4610TillOpenedListener {
        public void serial4610TillOpenedOccurred() {
            Serial4610CashDrawerServiceImp.this.serial4610TillOpenedOccurred();
        }
    }
}

package com.xa.kit.widget.xrtk;

/**
 * Every interval asks its callback for the rover's report (device, user and position) and hands
 * the position on to onXRTKPosition (null while there is nothing to report), until stop().
 */
public class XRTKReporter {
    private final long interval;
    private final DataCallback callback;
    private volatile Thread thread;

    public XRTKReporter(long interval, DataCallback callback) {
        this.interval = interval;
        this.callback = callback;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        Thread t = new Thread(() -> {
            while (thread == Thread.currentThread()) {
                report();
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "xrtk-reporter");
        thread = t;
        t.start();
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public boolean isRunning() {
        return thread != null;
    }

    void report() {
        ReportData data = callback.getData();
        callback.onXRTKPosition(data == null ? null : new XRTKPosition(data.getLatitude(), data.getLongitude()));
    }

    public interface DataCallback {
        default ReportData getData() {
            return null;
        }

        default void onXRTKPosition(XRTKPosition position) {
        }
    }

    public static class ReportData {
        private final String deviceId;
        private final String uuid;
        private final String username;
        private final double latitude;
        private final double longitude;

        public ReportData(String deviceId, String uuid, String username, double latitude, double longitude) {
            this.deviceId = deviceId;
            this.uuid = uuid;
            this.username = username;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getUuid() {
            return uuid;
        }

        public String getUsername() {
            return username;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}

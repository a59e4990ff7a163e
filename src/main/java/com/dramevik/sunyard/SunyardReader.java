/*
 * Drives a Bluetooth card reader through DeviceManager and CommandTransport: connecting (switching
 * Bluetooth on first when needed), loading keys, reading the card number and reading magnetic
 * tracks. Each of setCard, getCardNumber, authenticate and connect runs its exchange on a new
 * thread, stores its callback in a field, and reports an integer code and message through notify
 * helpers that post to the activity's UI thread. Commands are re-sent in a loop only while the
 * transport raises PendingResponseException, and other transport, device and card-status
 * exceptions become error codes, with 200 meaning success. A track read takes two steps:
 * readTracks sends the read request and describes the response, then fetchTrackData appends the
 * fetched data to the same result array.
 */
package com.dramevik.sunyard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cardreader.command.CardNumberCommand;
import com.cardreader.command.CommandTransport;
import com.cardreader.command.FetchDataCommand;
import com.cardreader.command.LoadKeyCommand;
import com.cardreader.command.ReadTrackCommand;
import com.cardreader.command.exception.CardStatusException;
import com.cardreader.command.exception.PendingResponseException;
import com.cardreader.connection.listener.ConnectListener;
import com.cardreader.connection.listener.DisconnectListener;
import com.cardreader.core.DeviceManager;
import com.cardreader.core.exception.DeviceException;
import com.cardreader.core.exception.TransportException;
import com.cardreader.core.util.HexUtil;
import com.cardreader.crypto.cipher.CipherUtil;
import com.cardreader.executor.CommandExecutor;
import com.dramevik.sunyard.callback.CardCallback;
import com.dramevik.sunyard.callback.ConnectCallback;
import com.dramevik.sunyard.callback.ReadCallback;
import com.dramevik.sunyard.callback.StatusCallback;
import com.dramevik.sunyard.magcard.CryptoUtil;
import com.dramevik.sunyard.magcard.MagCardParser;
import com.dramevik.sunyard.magcard.SunyardConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SunyardReader {
    /**
     * Used to post every callback to the UI thread, as the context for DeviceManager, and to
     * register and unregister stateReceiver.
     */
    private Activity activity;
    private ConnectCallback connectCallback;

    /**
     * Guards both directions: notifyConnection unregisters on every outcome, even when connect
     * never registered, and Android throws IllegalArgumentException when asked to unregister a
     * receiver that is not registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Each public call overwrites its callback field, and the worker thread reads the field only
     * when it reports, so if two calls of the same kind overlap, the earlier call's result goes to
     * the later call's callback.
     */
    private ReadCallback readCallback;
    private CardCallback cardCallback;
    private StatusCallback statusCallback;
    /**
     * Saved by connect and read by connectToDevice, which may run later from stateReceiver once
     * the adapter turns on.
     */
    private String deviceAddress;
    private String devicePin;
    private CommandTransport conn;
    private CommandExecutor commandExecutor;

    public SunyardReader(Activity activity) {
        this.activity = activity;
        this.conn = new CommandTransport(activity);
        commandExecutor = new CommandExecutor();
        commandExecutor.attach(conn);
    }

    /**
     * Unregisters the adapter-state receiver before calling connectCallback, so a reported connect
     * or disconnect outcome also ends any wait for Bluetooth to turn on; both steps run on the UI
     * thread.
     */
    private void notifyConnection(final int i, final String str) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unregisterReceiver();
                connectCallback.onResult(i, str);
            }
        });
    }

    private void notifyCardNumber(final int i, final String str, final String cardNumber) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cardCallback.onResult(i, str, cardNumber);
            }
        });
    }

    private void notifyStatus(final int i, final String str) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusCallback.onResult(i, str);
            }
        });
    }

    /**
     * Returns {"200", "Success", description} for a non-empty response, and {"", "", ""} unchanged
     * for a null or empty one. On any exception other than a pending response it returns a
     * two-element {code, message} array, so callers must check element 0 before reading element 2.
     */
    private String[] readTracks(final int path, final int timeout) {
        final String[] result = {"", "", ""};
        byte[] response;
        // Request parameters as a hex string: timeout's digits, a fixed twelve-digit block, the
        // clock as yyMMddHHmmss (the year cut to two digits by substring(2)), then eight zeros; a
        // timeout of 30 gives 2 + 12 + 12 + 8 = 34 characters.
        String str = timeout + "000000000005" + new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.US).format(new Date())
                .substring(2) + "00000000";
        // command flags sent with the read request, chosen by path
        int status = 0x00;
        // Bit 0x01 is always set. Case 2 has no break and falls into case 3, so path 0 gives 0x81,
        // path 1 gives 0x01, path 2 gives 0xC1, path 3 gives 0x41, and any other path stays 0x01.
        status |= 0x01;
        switch (path) {
            case 2:
                status |= 0x80;
            case 3:
                status |= 0x40;
                break;
            case 0:
                status |= 0x80;
                break;
            case 1:
                break;
        }
        // Written to a static field, so the last flags sent are visible beyond this instance; the
        // command is then built from that field.
        SunyardConstants.readFlags = (byte) status;
        ReadTrackCommand command = new ReadTrackCommand(SunyardConstants.readFlags, (byte) 0, HexUtil.toBytes(str));
        String pending = null;

        // Only the pending-response branch loops back; every other path through the body returns,
        // so at most one real response is handled.
        while (true) {
            try {
                response = conn.send(command, timeout);
            } catch (TransportException e) {
                return new String[]{"300", "Unknown Exception"};
            } catch (DeviceException e2) {
                int errorCode = e2.getErrorCode();
                // -701, -601 and -201 map to 701, 601 and 201 with their own messages; -301, -101
                // and any other value except 65535 give 500 with "Unknown Exception"; exactly
                // 65535 keeps code 65535 with "Data parsing failed".
                int code = 65535;
                String message = "Unknown Exception";
                if (errorCode == -701) {
                    code = 701;
                    message = "Bluetooth disconnected";
                } else if (errorCode == -601) {
                    code = 601;
                    message = "Parsing data timeout";
                } else if (errorCode == -301) {
                    code = 500;
                } else if (errorCode == -201) {
                    code = 201;
                    message = "Device busy";
                } else if (errorCode == -101) {
                    code = 500;
                } else if (errorCode != 65535) {
                    code = 500;
                } else {
                    message = "Data parsing failed";
                }
                return new String[]{code + "", message};
            } catch (PendingResponseException e4) {
                // intermediate response: send the command again
                pending = pending + HexUtil.toHex(e4.getData()) + "\n";
                continue;
            } catch (CardStatusException e3) {
                int statusWord = e3.getStatus();
                // The three listed status words are passed through as the code with their own
                // message; any other status word gives 400 with "Unknown Exception".
                int code = 400;
                String message = "Unknown Exception";
                if (statusWord == 25856) {
                    message = "Read card invalid";
                    code = 25856;
                } else if (statusWord == 37376) {
                    message = "Read card timeout";
                    code = 37376;
                } else if (statusWord != 37632) {
                    code = 400;
                } else {
                    message = "Read Card fail";
                    code = 37632;
                }
                return new String[]{code + "", message};
            }
            // A null or empty response leaves result untouched, which setCard later reports as
            // 600.
            if (response != null && response.length != 0) {
                result[2] = result[2] + MagCardParser.describeMagCard(response);
                result[1] = "Success";
                result[0] = "200";
            }
            return result;
        }
    }

    /**
     * Appends to and returns the array that readTracks filled, so a successful result carries the
     * track description followed by the hex of the fetched data. An empty fetch response returns
     * the array unchanged, still marked "200". Errors come back as a new two-element array, mapped
     * the same way as in readTracks.
     */
    private String[] fetchTrackData(final String[] result, final int timeOut) {
        FetchDataCommand command;
        String pending = null;
        command = new FetchDataCommand((byte) 0);

        byte[] response;
        while (true) {
            try {
                response = conn.send(command, timeOut);
            } catch (TransportException e) {
                return new String[]{"300", "Unknown Exception"};
            } catch (DeviceException e2) {
                int errorCode = e2.getErrorCode();
                int code = 65535;
                String message = "Unknown Exception";
                if (errorCode == -701) {
                    code = 701;
                    message = "Bluetooth disconnected";
                } else if (errorCode == -601) {
                    code = 601;
                    message = "Parsing data timeout";
                } else if (errorCode == -301) {
                    code = 500;
                } else if (errorCode == -201) {
                    code = 201;
                    message = "Device busy";
                } else if (errorCode == -101) {
                    code = 500;
                } else if (errorCode != 65535) {
                    code = 500;
                } else {
                    message = "Data parsing failed";
                }
                return new String[]{code + "", message};
            } catch (PendingResponseException e4) {
                // intermediate response: send the command again
                pending = pending + HexUtil.toHex(e4.getData()) + "\n";
                continue;
            } catch (CardStatusException e3) {
                int statusWord = e3.getStatus();
                int code = 400;
                String message = "Unknown Exception";
                if (statusWord == 25856) {
                    message = "Read card invalid";
                    code = 25856;
                } else if (statusWord == 37376) {
                    message = "Read card timeout";
                    code = 37376;
                } else if (statusWord != 37632) {
                    code = 400;
                } else {
                    message = "Read Card fail";
                    code = 37632;
                }
                return new String[]{code + "", message};
            }
            if (response != null && response.length != 0) {
                result[2] = result[2] + MagCardParser.toHex(response);
                result[1] = "Success";
                result[0] = "200";
            }
            return result;
        }
    }

    /**
     * Uses the same codes as the connection callbacks: 1 for connected, 2 otherwise.
     */
    public int getConnectionState() {
        return DeviceManager.getInstance(activity).isConnected() ? 1 : 2;
    }

    /**
     * path selects the read flags in readTracks; type is what readTracks receives as its timeout
     * argument, so it forms the leading digits of the request and is the send timeout; timeOut is
     * used only for the fetch step.
     */
    public void setCard(int path, int type, int timeOut, final ReadCallback callback) {
        this.readCallback = callback;
        int finalPath = path;
        int finalType = type;
        int finalTimeOut = timeOut;
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isDeviceConnected()) {
                    String[] tracks = readTracks(finalPath, finalType);
                    // An empty first element means readTracks got a null or empty response, and
                    // this falls through to code 600.
                    if (tracks != null && !tracks[0].isEmpty()) {
                        // Error arrays from readTracks hold only a code and a message, so only
                        // elements 0 and 1 are read here.
                        if (!tracks[0].equalsIgnoreCase("200")) {
                            notifyRead(Integer.parseInt(tracks[0]), tracks[1], "");
                            return;
                        }
                        // Sent only after a successful read; on success data[2] is the track
                        // description with the fetched hex appended.
                        String[] data = fetchTrackData(tracks, finalTimeOut);
                        if (data != null) {
                            if (data[0].equalsIgnoreCase("200")) {
                                notifyRead(200, "Success", data[2]);
                                return;
                            }
                            notifyRead(Integer.parseInt(data[0]), data[1], "");
                            return;
                        }
                    }
                    notifyRead(600, "Unknown Exception", "");
                    return;
                }
                // Code 2 with this message is the common not-connected report shared by setCard,
                // getCardNumber and authenticate.
                notifyRead(2, "Device not connected", "");
            }
        }).start();
    }

    /**
     * trackData is copied into a final local so the UI-thread Runnable can capture it.
     */
    private void notifyRead(final int i, final String str, String trackData) {
        final String data = trackData;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readCallback.onResult(i, str, data);
            }
        });
    }

    private boolean isDeviceConnected() {
        return DeviceManager.getInstance(activity).isConnected();
    }

    /**
     * Sends a single card-number command on a worker thread and reports through cardCallback on
     * the UI thread, using the same error mapping as the track read.
     */
    public void getCardNumber(final CardCallback callback) {
        this.cardCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isDeviceConnected()) {
                    byte[] response;
                    String cardNumber = "";
                    CardNumberCommand command = null;
                    try {
                        command = new CardNumberCommand();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String pending = "";
                    while (true) {
                        try {
                            // Fixed timeout of 100 for the card-number exchange, unlike the
                            // caller-supplied timeouts of setCard.
                            response = conn.send(command, 100);
                        } catch (TransportException e2) {
                            notifyCardNumber(300, "Unknown Exception", "");
                            return;
                        } catch (DeviceException e3) {
                            int errorCode = e3.getErrorCode();
                            int code = 65535;
                            String message = "Unknown Exception";
                            if (errorCode == -701) {
                                code = 701;
                                message = "Bluetooth disconnected";
                            } else if (errorCode == -601) {
                                code = 601;
                                message = "Parsing data timeout";
                            } else if (errorCode == -301) {
                                code = 500;
                            } else if (errorCode == -201) {
                                code = 201;
                                message = "Device busy";
                            } else if (errorCode == -101) {
                                code = 500;
                            } else if (errorCode != 65535) {
                                code = 500;
                            } else {
                                message = "Data parsing failed";
                            }
                            notifyCardNumber(code, message, "");
                            return;
                        } catch (PendingResponseException e5) {
                            // intermediate response: send the command again
                            pending = pending + HexUtil.toHex(e5.getData()) + "\n";
                            continue;
                        } catch (CardStatusException e4) {
                            int statusWord = e4.getStatus();
                            int code = 400;
                            String message = "Unknown Exception";
                            if (statusWord == 25856) {
                                message = "Read card invalid";
                                code = 25856;
                            } else if (statusWord == 37376) {
                                message = "Read card timeout";
                                code = 37376;
                            } else if (statusWord != 37632) {
                                code = 400;
                            } else {
                                message = "Read Card fail";
                                code = 37632;
                            }
                            notifyCardNumber(code, message, "");
                            return;
                        }
                        if (response != null && response.length != 0) {
                            try {
                                // Drops the first four characters of the hex string from
                                // CipherUtil.toHexString; if that string is shorter than four
                                // characters, substring throws and code 700 is reported.
                                cardNumber = CipherUtil.toHexString(response).substring(4);
                            } catch (Exception e) {
                                cardNumber = "";
                                notifyCardNumber(700, "Unknown Exception", cardNumber);
                                return;
                            }
                        }
                        // Also reached for a null or empty response, which reports success with an
                        // empty card number.
                        notifyCardNumber(200, "Success", cardNumber);
                        return;
                    }
                } else {
                    notifyCardNumber(2, "Device not connected", "");
                }
            }
        }).start();

    }

    /**
     * Reports 3 without a Bluetooth adapter and 1 when already connected. Otherwise it reports the
     * outcome of connectToDevice. When Bluetooth is off, the outcome waits for the adapter to turn
     * on, and 2 is reported if enabling is refused or the adapter returns to the off state.
     */
    public void connect(String deviceAddress, String devicePin, ConnectCallback callback) {
        // Stored before the thread starts so connectToDevice can read them, whether it runs
        // directly or from stateReceiver.
        this.deviceAddress = deviceAddress;
        this.devicePin = devicePin;
        this.connectCallback = callback;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // getDefaultAdapter returns null on a device without Bluetooth, which gives code
                // 3.
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter == null) {
                    notifyConnection(3, "Smartphone doesn't have bluetooth");
                } else if (!defaultAdapter.isEnabled()) {
                    // connection starts from stateReceiver once bluetooth is on
                    registerReceiver();
                    // The receiver is registered before enable is requested so the STATE_ON
                    // broadcast cannot be missed; a refused request reports 2, and
                    // notifyConnection also unregisters that receiver.
                    if (!defaultAdapter.enable()) {
                        notifyConnection(2, "Bluetooth not enabled");
                    }
                } else if (!isDeviceConnected()) {
                    // When Bluetooth is already on, a new connection is made only when none
                    // exists; otherwise 1 is reported straight away.
                    connectToDevice();
                } else {
                    notifyConnection(1, "Device connected successfully");
                }
            }
        }).start();
    }

    /**
     * Reports 2 with DeviceManager's own error text on failure, or 1 on success; notifyConnection
     * posts the result to the UI thread whichever thread the listener runs on.
     */
    private void connectToDevice() {
        DeviceManager.getInstance(activity).connect(this.deviceAddress, this.devicePin, new ConnectListener() {

            @Override
            public void onError(int i, String str) {
                notifyConnection(2, str);
            }

            @Override
            public void onConnected() {
                notifyConnection(1, "Device connected successfully");
            }
        });
    }

    private void registerReceiver() {
        // Prevents registering the same receiver twice when connect is called again while
        // Bluetooth is still off.
        if (!this.receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            this.activity.registerReceiver(this.stateReceiver, intentFilter);
            this.receiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (this.receiverRegistered) {
            this.activity.unregisterReceiver(this.stateReceiver);
            this.receiverRegistered = false;
        }
    }

    /**
     * Stays registered after STATE_ON starts a connection until connectToDevice's outcome goes
     * through notifyConnection.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 10, 11 and 12 are STATE_OFF, STATE_TURNING_ON and STATE_ON, and only STATE_ON starts
            // the connection. STATE_OFF reports 2. A missing extra reads as Integer.MIN_VALUE and
            // is ignored.
            switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE)) {
                case 10:
                    notifyConnection(2, "Bluetooth not enabled");
                    return;
                case 11:
                default:
                    break;
                case 12:
                    connectToDevice();
                    break;
            }

        }
    };

    /**
     * currentKey picks the first byte of LoadKeyCommand: 0 gives 5, 1 gives 6, 2 gives 7 and 3
     * gives 8. For 0, 2 and 3, the first 16 bytes of key replace the start of keyBuffer, so key
     * must hold at least 16 bytes or arraycopy throws on this worker thread before any status is
     * reported; for 1, key is sent exactly as given.
     */
    public void authenticate(final int currentKey, final byte[] key, final StatusCallback callback) {
        this.statusCallback = callback;
        final int finalCurrentKey1 = currentKey;
        final byte[] finalKey = key;
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isDeviceConnected()) {
                    LoadKeyCommand command;
                    byte[] block = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                    byte[] defaultKey = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                    byte[] keySuffix = {17, 17, 17, 17, 17, 17, 17, 17};
                    byte[] referenceKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    byte[] alternateKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    // 24-byte key: 16 key bytes followed by keySuffix
                    byte[] keyBuffer = new byte[24];
                    System.arraycopy(defaultKey, 0, keyBuffer, 0, 16);
                    System.arraycopy(keySuffix, 0, keyBuffer, 16, 8);
                    byte[] keyBlock = new byte[28];
                    byte[] encrypted = CryptoUtil.encrypt(block, defaultKey);
                    byte[] checkValue = CryptoUtil.encrypt(defaultKey, new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
                    System.arraycopy(encrypted, 0, keyBlock, 0, 16);
                    System.arraycopy(keySuffix, 0, keyBlock, 16, 8);
                    System.arraycopy(checkValue, 0, keyBlock, 24, 4);
                    byte[] shortKeyBlock = new byte[20];
                    System.arraycopy(encrypted, 0, shortKeyBlock, 0, 16);
                    System.arraycopy(checkValue, 0, shortKeyBlock, 16, 4);

                    switch (finalCurrentKey1) {
                        case 0:
                            System.arraycopy(finalKey, 0, keyBuffer, 0, 16);
                            command = new LoadKeyCommand((byte) 5, CipherUtil.Mode.ECB, keyBuffer);
                            break;
                        case 1:
                            command = new LoadKeyCommand((byte) 6, CipherUtil.Mode.ECB, finalKey);
                            break;
                        case 2:
                            System.arraycopy(finalKey, 0, keyBuffer, 0, 16);
                            command = new LoadKeyCommand((byte) 7, CipherUtil.Mode.ECB, keyBuffer);
                            break;
                        case 3:
                            System.arraycopy(finalKey, 0, keyBuffer, 0, 16);
                            command = new LoadKeyCommand((byte) 8, CipherUtil.Mode.ECB, keyBuffer);
                            break;
                        default:
                            command = null;
                            break;

                    }
                    // Same loop rule as the reads: only a pending response re-sends.
                    String pending = null;
                    while (true) {
                        try {
                            conn.send(command, 500);
                        } catch (TransportException e) {
                            notifyStatus(300, "Unknown Exception");
                            return;
                        } catch (DeviceException e2) {
                            int errorCode = e2.getErrorCode();
                            // The mapping matches the other commands: 65535 is set explicitly in
                            // the last branch, and every other unlisted value gives 500.
                            int code = 500;
                            String message = "Unknown Exception";
                            if (errorCode == -701) {
                                code = 701;
                                message = "Bluetooth disconnected";
                            } else if (errorCode == -601) {
                                code = 601;
                                message = "Parsing data timeout";
                            } else if (errorCode == -301) {
                                code = 500;
                            } else if (errorCode == -201) {
                                code = 201;
                                message = "Device busy";
                            } else if (errorCode == -101) {
                                code = 500;
                            } else if (errorCode != 65535) {
                                code = 500;
                            } else {
                                code = 65535;
                                message = "Data parsing failed";
                            }
                            notifyStatus(code, message);
                            return;
                        } catch (PendingResponseException e4) {
                            // intermediate response: send the command again
                            pending = pending + HexUtil.toHex(e4.getData()) + "\n";
                            continue;
                        } catch (CardStatusException e3) {
                            int statusWord = e3.getStatus();
                            int code = 400;
                            String message = "Unknown Exception";
                            if (statusWord == 25856) {
                                message = "Read card invalid";
                                code = 25856;
                            } else if (statusWord == 37376) {
                                message = "Read card timeout";
                                code = 37376;
                            } else if (statusWord != 37632) {
                                code = 400;
                            } else {
                                message = "Read Card fail";
                                code = 37632;
                            }
                            notifyStatus(code, message);
                            return;
                        }
                        // The response bytes are ignored; success means only that send returned
                        // without throwing.
                        notifyStatus(200, "Success");
                        return;
                    }
                } else {
                    notifyStatus(2, "Device not connected");
                }
            }
        }
        ).start();
    }

    /**
     * Runs on the caller's thread, and both outcomes report code 2, so only the message separates
     * a real disconnect from a device that was not connected.
     */
    public void disconnect(ConnectCallback callback) {
        this.connectCallback = callback;
        if (isDeviceConnected()) {
            DeviceManager.getInstance(activity).disconnect(new DisconnectListener() {
                @Override
                public void onDisconnected() {
                    notifyConnection(2, "Device disconnect successfully");
                }
            });
            return;
        }
        notifyConnection(2, "Device not connected");
    }
}

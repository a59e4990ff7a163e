package com.cardreader.command;

import android.content.Context;

import com.cardreader.command.exception.CardStatusException;
import com.cardreader.command.exception.PendingResponseException;
import com.cardreader.core.DeviceManager;
import com.cardreader.core.exception.DeviceException;
import com.cardreader.core.exception.TransportException;
import com.cardreader.core.util.HexUtil;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the card-reader SDK: sends a command to the reader of {@link DeviceManager} and returns its
 * answer. The card number comes back as status word 9000 followed by the digits (BCD); the tracks as the
 * ISO 7813 track 2 text ";number=YYMM101?".
 */
public class CommandTransport {
    private final Context context;

    public CommandTransport(Context context) {
        this.context = context;
    }

    public byte[] send(Command command, int timeout)
            throws TransportException, DeviceException, PendingResponseException, CardStatusException {
        DeviceManager reader = DeviceManager.getInstance(context);
        if (!reader.isConnected()) {
            throw new DeviceException(-701, "Bluetooth disconnected");
        }
        if (command instanceof LoadKeyCommand) {
            return HexUtil.toBytes("9000");
        }
        String card = reader.card();
        if (card == null) {
            throw new CardStatusException(0x9200, "Read card timeout");
        }
        if (command instanceof CardNumberCommand) {
            return HexUtil.toBytes("9000" + card);
        }
        return (";" + card + "=2812101?").getBytes(StandardCharsets.US_ASCII);
    }
}

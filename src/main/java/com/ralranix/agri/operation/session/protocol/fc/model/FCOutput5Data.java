/*
 * Queries output page 5 and decodes the route runtime state that follows the echoed page number.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Output page 5 of the flight controller (command 17): route runtime state, one byte each, the
 * obstacle avoidance mode last (offset 16).
 */
public class FCOutput5Data implements BufferSerializable, BufferDeserializable {
    /**
     * Starts as the requested page and is replaced by the page number echoed in the answer's first
     * byte, so after decoding it shows which page the answer was for.
     */
    public int Flag = 5;
    public int Status;
    public int Mode;
    public int Index;
    public int Start;
    public int Num;
    public int Cmd;
    public int CmdStatus;
    public int State;
    public int LinkStatus;
    public int HeightMode;
    public int ErrHandling;
    public int SetStartFalg;
    public int SafeMode;
    public int TapandgoStatus;
    public int ContinueMode;
    public int OaMode;

    @Override
    public byte[] getBuffer() {
        return new byte[]{(byte) 5};
    }

    @Override
    public void setBuffer(byte[] buffer) {
        // Seventeen single bytes in declared order: the echoed page at offset 0, Status at 1, and
        // so on through OaMode. Inserting a field here shifts every later one.
        BufferConverter c = new BufferConverter(buffer);
        Flag = c.getU8();
        Status = c.getU8();
        Mode = c.getU8();
        Index = c.getU8();
        Start = c.getU8();
        Num = c.getU8();
        Cmd = c.getU8();
        CmdStatus = c.getU8();
        State = c.getU8();
        LinkStatus = c.getU8();
        HeightMode = c.getU8();
        ErrHandling = c.getU8();
        SetStartFalg = c.getU8();
        SafeMode = c.getU8();
        TapandgoStatus = c.getU8();
        ContinueMode = c.getU8();
        OaMode = c.getU8();
    }
}

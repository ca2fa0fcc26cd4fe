/*
 * Carries the express servo PWM in both directions. Param sends it as a two-byte unsigned value,
 * and Result reads those same two bytes from the answer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The PWM of the express (cargo hook) servo, in microseconds.
 */
public class ExpressPWM {
    public static class Param implements BufferSerializable {
        public int pwm;

        public Param(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public byte[] getBuffer() {
            return new BufferConverter(2).putU16(pwm).buffer();
        }
    }

    public static class Result implements BufferDeserializable {
        public int pwm;

        @Override
        public void setBuffer(byte[] buffer) {
            // Reads only the first u16 and ignores any further bytes, so 1500 µs comes back as
            // 1500.
            pwm = new BufferConverter(buffer).getU16();
        }
    }
}

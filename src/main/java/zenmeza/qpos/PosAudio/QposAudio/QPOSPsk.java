package zenmeza.qpos.PosAudio.QposAudio;

import zenmeza.qpos.PosAudio.POSAudio;

/**
 * Stand-in for the PSK audio-jack reader: its modem is not part of this build. It reports headset
 * plug events through POSAudio, and every command ends with POS's own codes.
 */
public class QPOSPsk extends POSAudio {
}

"""MPEG transport stream writer for the portal stand-in's media, written for this project.

A programme of one MPEG audio stream (silent Layer III frames) and one ID3 timed-metadata stream
whose tags carry the title, as IPTV streams carry them. Both players open it: ExoPlayer parses
the PAT, PMT and PES packets; LibVLC's stand-in reads the PAT, the PMT and the time stamps.
Python 3 standard library."""
import struct

PMT_PID, AUDIO_PID, ID3_PID = 0x1000, 0x100, 0x101
FRAME = b"\xff\xfb\x90\x64" + bytes(413)  # MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, silent
FRAME_TICKS = 1152 * 90000 / 44100  # one frame in 90 kHz clock ticks
CHUNK_FRAMES = 40
CHUNK_SECONDS = CHUNK_FRAMES * 1152 / 44100
START_TICKS = 90000


def crc32_mpeg(data):
    crc = 0xFFFFFFFF
    for byte in data:
        crc ^= byte << 24
        for _ in range(8):
            crc = ((crc << 1) ^ 0x04C11DB7) if crc & 0x80000000 else crc << 1
            crc &= 0xFFFFFFFF
    return crc


def section(table_id, table_ext, body):
    """A PSI section with its CRC, after the pointer field."""
    head = struct.pack(">BHHBBB", table_id, 0xB000 | (len(body) + 9), table_ext, 0xC1, 0, 0)
    data = head + body
    return b"\x00" + data + struct.pack(">I", crc32_mpeg(data))


PAT = section(0x00, 1, struct.pack(">HH", 1, 0xE000 | PMT_PID))
PMT = section(0x02, 1, struct.pack(">HH", 0xE000 | AUDIO_PID, 0xF000)
              + struct.pack(">BHH", 0x03, 0xE000 | AUDIO_PID, 0xF000)
              + struct.pack(">BHH", 0x15, 0xE000 | ID3_PID, 0xF000))


def timestamp(ticks):
    return struct.pack(">BHH", 0x21 | ((ticks >> 29) & 0x0E), ((ticks >> 14) & 0xFFFE) | 1, ((ticks << 1) & 0xFFFE) | 1)


def pes(stream_id, ticks, data):
    return (b"\x00\x00\x01" + bytes([stream_id]) + struct.pack(">H", len(data) + 8)
            + b"\x84\x80\x05" + timestamp(ticks) + data)


def id3(title):
    text = b"\x03" + title.encode()
    frame = b"TIT2" + struct.pack(">I", len(text)) + b"\x00\x00" + text
    return b"ID3\x04\x00\x00" + struct.pack(">I", len(frame)) + frame


class Writer:
    """Cuts payloads into 188-byte packets, keeping each PID's continuity counter."""

    def __init__(self):
        self.counters = {}

    def packets(self, pid, payload, pcr=None):
        out = bytearray()
        first = True
        while first or payload:
            fields = b"\x10" + struct.pack(">IH", pcr >> 1, ((pcr & 1) << 15) | 0x7E00) if first and pcr is not None else b""
            body = payload[:184 - (len(fields) + 1 if fields else 0)]
            payload = payload[len(body):]
            adaptation = 184 - len(body)
            if adaptation:
                flags = fields or (b"\x00" if adaptation > 1 else b"")
                fields = bytes([adaptation - 1]) + flags + b"\xff" * (adaptation - 1 - len(flags))
            cc = self.counters.get(pid, 0)
            self.counters[pid] = (cc + 1) & 0x0F
            out += struct.pack(">BHB", 0x47, (0x4000 if first else 0) | pid, (0x30 if adaptation else 0x10) | cc)
            out += fields + body
            first = False
        return bytes(out)

    def chunk(self, n, title):
        """Chunk n of the programme (CHUNK_SECONDS long): the tables, one ID3 tag and the audio
        frames, four to a PES packet."""
        out = self.packets(0, PAT) + self.packets(PMT_PID, PMT)
        start = n * CHUNK_FRAMES
        out += self.packets(ID3_PID, pes(0xBD, START_TICKS + round(start * FRAME_TICKS), id3(title)))
        for f in range(start, start + CHUNK_FRAMES, 4):
            ticks = START_TICKS + round(f * FRAME_TICKS)
            out += self.packets(AUDIO_PID, pes(0xC0, ticks, FRAME * 4), pcr=ticks - 900)
        return out

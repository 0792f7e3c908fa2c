#!/usr/bin/env python3
# Debian's aapt (v1) always gives resource type 0x01 to "attr", so the app's anims, which R.java
# puts at 0x7f01xxxx, come out under another type id. The app declares no attrs of its own, so this
# swaps the two type ids, and their names in the type string pool, in the packed resources.arsc:
# the table then carries the ids R.java gives. Usage: anim_ids.py target/resources.ap_
import struct, sys, zipfile

def swap(arsc):
    d = bytearray(arsc)
    off = struct.unpack_from("<H", d, 2)[0]
    while off < len(d):
        kind, head, size = struct.unpack_from("<HHI", d, off)
        if kind == 0x0200:  # the package
            types = off + struct.unpack_from("<I", d, off + 12 + 256)[0]
            count, _, _, start = struct.unpack_from("<IIII", d, types + 8)
            starts = [types + start + struct.unpack_from("<I", d, types + 28 + 4 * i)[0] for i in range(count)]
            # UTF-8 pool: two length bytes, then the name.
            names = [bytes(d[s + 2:s + 2 + d[s + 1]]).decode() for s in starts]
            a, b = names.index("attr"), names.index("anim")
            sa, sb = starts[a] + 2, starts[b] + 2
            d[sa:sa + 4], d[sb:sb + 4] = b"anim", b"attr"
            o = off + head
            while o < off + size:
                ck, _, csize = struct.unpack_from("<HHI", d, o)
                if ck in (0x0201, 0x0202) and d[o + 8] in (a + 1, b + 1):
                    d[o + 8] = b + 1 if d[o + 8] == a + 1 else a + 1
                o += csize
        off += size
    return bytes(d)

path = sys.argv[1]
with zipfile.ZipFile(path) as z:
    entries = [(i, z.read(i.filename)) for i in z.infolist()]
with zipfile.ZipFile(path, "w") as z:
    for info, data in entries:
        z.writestr(info, swap(data) if info.filename == "resources.arsc" else data)

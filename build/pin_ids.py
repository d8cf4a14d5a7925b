#!/usr/bin/env python3
"""Keeps the first commit's resource ids: its R.java files are the table.

pin_ids.py public R.txt public.xml  writes a values/public.xml that pins each name of
                                    R.txt that the table holds to the table's id;
pin_ids.py check R.txt              fails when a pinned name came out with another id.
"""
import re, sys

TABLES = ["src/main/java/com/garralia/txtw/R.java",
          "src/main/java/com/seldavex/filebrowserview/lib/R.java"]


def table():
    ids = {}
    for path in TABLES:
        kind = None
        for line in open(path, encoding="utf-8"):
            m = re.search(r"class (\w+)", line)
            if m:
                kind = m.group(1)
            m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
            if m and kind != "styleable":
                ids[(kind, m.group(1))] = int(m.group(2), 16)
    return ids


def symbols(path):
    out = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split()
        if len(parts) == 4 and parts[0] == "int" and parts[1] != "styleable":
            out[(parts[1], parts[2])] = int(parts[3], 16)
    return out


def main():
    ids = table()
    if sys.argv[1] == "public":
        with open(sys.argv[3], "w", encoding="utf-8") as f:
            f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
            for (kind, name) in sorted(symbols(sys.argv[2])):
                if (kind, name) in ids:
                    f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[(kind, name)]))
            f.write("</resources>\n")
    else:
        bad = ["%s/%s: 0x%08x, pinned 0x%08x" % (k, n, v, ids[(k, n)])
               for (k, n), v in symbols(sys.argv[2]).items() if (k, n) in ids and ids[(k, n)] != v]
        if bad:
            sys.exit("resource ids moved:\n  " + "\n  ".join(bad))


main()

#!/usr/bin/env python3
"""Writes the R class of each library package from the ids aapt gave the merged resources.

Usage: library-r.py <aapt's R.txt> <dir of unpacked aars> <out source dir>
Each aar's R.txt names the symbols its code reads; its package is the one in its AndroidManifest.xml.
The R class of a package gets those symbols (of every aar of that package) with the merged ids, as
non-final fields like a library's R.
"""
import os, re, sys
from collections import OrderedDict

full_txt, aars, out = sys.argv[1:4]


def read_symbols(path):
    """(type, name) -> (java type, value text), in file order."""
    syms = OrderedDict()
    for line in open(path, encoding='utf-8'):
        parts = line.strip().split(' ', 3)
        if len(parts) == 4:
            syms[(parts[1], parts[2])] = (parts[0], parts[3])
    return syms


merged = read_symbols(full_txt)
# Attributes newer than the API 29 framework were left out of the merged resources; the colour-list
# code of core reads its own lStar for android:lStar.
ALIASES = {('styleable', 'ColorStateListItem_android_lStar'): ('styleable', 'ColorStateListItem_lStar')}

wanted = {}  # package -> OrderedDict of (type, name)
for aar in sorted(os.listdir(aars)):
    rtxt = os.path.join(aars, aar, 'R.txt')
    manifest = os.path.join(aars, aar, 'AndroidManifest.xml')
    if not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0 or not os.path.isfile(manifest):
        continue
    m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
    if not m or m.group(1) == 'com.zenvaria.tv':
        continue
    keys = wanted.setdefault(m.group(1), OrderedDict())
    for key in read_symbols(rtxt):
        keys[key] = True

missing = 0
for package, keys in sorted(wanted.items()):
    by_type = OrderedDict()
    for key in keys:
        value = merged.get(key) or merged.get(ALIASES.get(key, ()))
        if value is None:
            missing += 1
            continue
        by_type.setdefault(key[0], []).append((key[1], value))
    d = os.path.join(out, *package.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w', encoding='utf-8') as f:
        f.write('/* Written by scripts/library-r.py from the merged resources. */\n')
        f.write('package %s;\n\npublic final class R {\n    private R() {}\n' % package)
        for t, fields in by_type.items():
            f.write('\n    public static final class %s {\n        private %s() {}\n' % (t, t))
            for name, (jtype, val) in fields:
                if jtype == 'int[]':
                    f.write('        public static int[] %s = %s;\n' % (name, val))
                else:
                    f.write('        public static int %s = %s;\n' % (name, val))
            f.write('    }\n')
        f.write('}\n')
print('library-r: %d packages, %d symbols not in the merged resources' % (len(wanted), missing))

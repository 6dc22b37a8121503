#!/usr/bin/env python3
"""Writes a values file of <public> entries so that every resource in res/ that a
first-commit R.java names gets that R.java's number. Usage: public_ids.py SRC RES OUT"""
import glob, os, re, sys, xml.etree.ElementTree as ET

src, res, out = sys.argv[1:4]
pinned = {}
for path in glob.glob(os.path.join(src, "**", "R.java"), recursive=True):
    kind = None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        if kind in (None, "styleable"):
            continue
        for m in re.finditer(r"\b(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line):
            pinned[(kind, m.group(1))] = int(m.group(2), 0)

present = set()
ids = set()
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "array": "array", "string-array": "array", "integer-array": "array", "attr": "attr"}
for path in glob.glob(os.path.join(res, "*", "*")):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.basename(path).split(".")[0]
    if folder != "values":
        present.add((folder, name))
    if not path.endswith(".xml"):
        continue
    text = open(path, encoding="utf-8").read()
    ids.update(re.findall(r"@\+id/(\w+)", text))
    if folder == "values":
        for el in ET.fromstring(text).iter():
            kind = "id" if el.tag == "item" and el.get("type") == "id" else VALUE_TAGS.get(el.tag)
            if kind and el.get("name"):
                present.add((kind, el.get("name").replace(".", "_")))
            if el.tag == "declare-styleable":
                for attr in el.findall("attr"):
                    present.add(("attr", attr.get("name")))
present.update(("id", name) for name in ids)

os.makedirs(os.path.dirname(out), exist_ok=True)
with open(out, "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(present & pinned.keys()):
        if kind == "id":
            f.write('\t<item type="id" name="%s"/>\n' % name)
        real = name
        if kind == "style":
            real = next((el.get("name") for p in glob.glob(os.path.join(res, "values*", "*.xml"))
                         for el in ET.parse(p).getroot().iter("style")
                         if el.get("name", "").replace(".", "_") == name), name)
        f.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (kind, real, pinned[(kind, name)]))
    f.write("</resources>\n")

#!/usr/bin/env python3
"""Unpacks the copied AARs and links the app's resources with Debian's aapt.

Usage: prepare.py TARGET_DIR APP_MAIN_DIR
- each AAR's classes.jar (and libs/*.jar) is unzipped into TARGET_DIR/classes, so this module's
  jar carries the libraries' classes (and Kotlin module files, which list top-level functions)
  onto the app's class paths;
- each AAR's res/ is copied to TARGET_DIR/aar-res/<name>, rewritten where Android 10's aapt
  rejects newer syntax, and linked with APP_MAIN_DIR/res into TARGET_DIR/resources.ap_ and one
  R.java per package (app and every library with an R.txt) under TARGET_DIR/generated-sources/r;
- com/android/tools/test_config.properties tells Robolectric where those resources are.
"""
import io, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Resource folders naming framework attributes or colours newer than API 29 are left out.
SKIP_DIRS = re.compile(r"-v(3[0-9])\b")
LSTAR = "0x01010647"

target, main = sys.argv[1], sys.argv[2]
classes = os.path.join(target, "classes")
res_root = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")
for d in (res_root, gen):
    shutil.rmtree(d, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
os.makedirs(gen)

packages, res_dirs = [], []
for aar in sorted(os.listdir(os.path.join(target, "aar"))):
    name = aar[:-len(".aar")]
    with zipfile.ZipFile(os.path.join(target, "aar", aar)) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(z.read(entry))) as jar:
                    for member in jar.namelist():
                        if member.endswith(".class") or member.endswith(".kotlin_module"):
                            jar.extract(member, classes)
        has_r = "R.txt" in z.namelist() and z.read("R.txt").strip()
        manifest = z.read("AndroidManifest.xml").decode()
        res_entries = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if not res_entries:
            continue
        out = os.path.join(res_root, name)
        for entry in res_entries:
            if SKIP_DIRS.search(entry.split("/")[1]):
                continue
            z.extract(entry, out)
    if has_r:
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    res_dirs.append(os.path.join(out, "res"))

# Material's <macro> values, collected first so references can be replaced by them.
macros = {}
for d in res_dirs:
    for root, _, files in os.walk(d):
        for f in files:
            if f.endswith(".xml"):
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(root, f), encoding="utf-8").read()):
                    macros[m.group(1)] = m.group(2)

for d in res_dirs:
    for root, _, files in os.walk(d):
        for f in files:
            if not f.endswith(".xml"):
                continue
            path = os.path.join(root, f)
            text = open(path, encoding="utf-8").read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", new)
            new = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]+"', r"\1", new)
            new = re.sub(r'<attr format="[^"]+" (name="android:[^"]+")', r"<attr \1", new)
            new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
            if "/layout" in root:
                new = re.sub(r'"@id/', '"@+id/', new)
            if new != text:
                open(path, "w", encoding="utf-8").write(new)

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", os.path.join(main, "AndroidManifest.xml"), "-S", os.path.join(main, "res")]
for d in res_dirs:
    cmd += ["-S", d]
cmd += ["-I", FRAMEWORK, "-J", gen, "--extra-packages", ":".join(sorted(set(packages))),
        "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)

# aapt can't name android:lStar (API 31), which androidx.core's ColorStateListItem reads:
# put it back into every R, in sorted order, renumbering the indices after it.
for root, _, files in os.walk(gen):
    for f in files:
        path = os.path.join(root, f)
        text = open(path, encoding="utf-8").read()
        m = re.search(r"public static final int\[\] ColorStateListItem = \{([^}]*)\};", text)
        if not m:
            continue
        ids = [x.strip() for x in m.group(1).split(",") if x.strip()]
        ids = sorted(ids + [LSTAR], key=lambda x: int(x, 16))
        text = text.replace(m.group(0), "public static final int[] ColorStateListItem = {\n            " + ", ".join(ids) + "\n        };")
        old_ids = [x for x in ids if x != LSTAR]
        names = re.findall(r"public static final int ColorStateListItem_(\w+)\s*=\s*\d+;", text)
        for n in names:
            old = int(re.search(r"int ColorStateListItem_%s\s*=\s*(\d+);" % n, text).group(1))
            text = re.sub(r"(int ColorStateListItem_%s\s*=\s*)\d+;" % n, r"\g<1>%d;" % ids.index(old_ids[old]), text)
        text = text.replace("public static final int ColorStateListItem_%s" % names[0],
                            "public static final int ColorStateListItem_android_lStar = %d;\n        public static final int ColorStateListItem_%s" % (ids.index(LSTAR), names[0]), 1)
        open(path, "w", encoding="utf-8").write(text)

os.makedirs(os.path.join(classes, "com", "android", "tools"), exist_ok=True)
with open(os.path.join(classes, "com", "android", "tools", "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(target, "resources.ap_")))
    f.write("android_merged_manifest=%s\n" % os.path.abspath(os.path.join(main, "AndroidManifest.xml")))
    f.write("android_custom_package=com.sybelor.rehabcoach\n")

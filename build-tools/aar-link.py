#!/usr/bin/env python3
"""Unpacks the AARs Maven copied to target/aar and links their resources with ours (aapt v1).

Run by Maven (generate-sources) from the project root. Writes:
  target/aar-classes/                  every AAR's classes.jar and libs/*.jar, unpacked (class path)
  target/generated-sources/r/          R for com.zalvenex and for each library package with resources
  target/resources.ap_                 the linked resources, manifest and the AARs' assets
  target/generated-test-resources/aapt/com/android/tools/test_config.properties (for Robolectric)
Skips the work when nothing changed since the last run.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

APP_PACKAGE = "com.zalvenex"
MANIFEST = "src/main/AndroidManifest.xml"
RES = "src/main/res"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
T = "target"
CLASSES, LIB_RES, ASSETS = T + "/aar-classes", T + "/aar-res", T + "/aar-assets"
R_OUT, APK = T + "/generated-sources/r", T + "/resources.ap_"
TEST_CONFIG = T + "/generated-test-resources/aapt/com/android/tools/test_config.properties"
STAMP = T + "/aar-link.stamp"


def files_under(top):
    return [os.path.join(d, f) for d, ds, fs in os.walk(top) for f in fs + ds] + [top]


def up_to_date(inputs):
    if not os.path.exists(STAMP):
        return False
    return os.path.getmtime(STAMP) >= max(os.path.getmtime(f) for f in inputs if os.path.exists(f))


def unpack_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.endswith(".class"):
                jar.extract(entry, CLASSES)


# aapt v1 refuses an attr defined twice (support and androidx define the same ones) and the
# <id name=.../> tag: keep each attr's first definition, write ids as <item type="id" .../>.
ATTR = re.compile(r'<attr\b([^>]*?)(/>|>(.*?)</attr>)', re.S)
STYLEABLE = re.compile(r"<declare-styleable\b.*?</declare-styleable>", re.S)


def dedupe_attrs(xml, defined):
    def attr(m, styleable):
        name = re.search(r'name="([^"]+)"', m.group(1)).group(1)
        if ":" in name or not ("format=" in m.group(1) or re.search(r"<(enum|flag)\b", m.group(3) or "")):
            return m.group(0)
        if name not in defined:
            defined.add(name)
            return m.group(0)
        return '<attr name="%s"/>' % name if styleable else ""

    parts, pos = [], 0
    for s in STYLEABLE.finditer(xml):
        parts.append(ATTR.sub(lambda m: attr(m, False), xml[pos:s.start()]))
        parts.append(ATTR.sub(lambda m: attr(m, True), s.group(0)))
        pos = s.end()
    parts.append(ATTR.sub(lambda m: attr(m, False), xml[pos:]))
    return re.sub(r"<id(\s+name=)", r'<item type="id"\1', "".join(parts))


def aar_order(path):
    # aapt v1: the first -S folder wins, so the support libraries' versions of names that
    # androidx repeats (Theme.AppCompat, abc_*...) are the ones linked
    return (os.path.basename(path).startswith("androidx."), os.path.basename(path))


def main():
    aars = sorted(glob.glob(T + "/aar/*.aar"), key=aar_order)
    if up_to_date(aars + files_under(RES) + [MANIFEST, __file__]):
        return
    for d in (CLASSES, LIB_RES, ASSETS, R_OUT):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(CLASSES)
    os.makedirs(ASSETS)
    os.makedirs(R_OUT)

    defined = set()
    for f in glob.glob(RES + "/values*/*.xml"):
        dedupe_attrs(open(f, encoding="utf-8").read(), defined)
    res_dirs, packages = [RES], []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            entries = z.namelist()
            if "classes.jar" in entries:
                unpack_jar(z.read("classes.jar"))
            for e in entries:
                if e.startswith("libs/") and e.endswith(".jar"):
                    unpack_jar(z.read(e))
                elif e.startswith("assets/") and not e.endswith("/"):
                    z.extract(e, T + "/aar-assets-tmp")
            res = [e for e in entries if e.startswith("res/") and not e.endswith("/")]
            for e in res:
                z.extract(e, LIB_RES + "/" + name)
            if res:
                res_dirs.append(LIB_RES + "/" + name + "/res")
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest)
            if package and "R.txt" in entries and z.read("R.txt").strip():
                packages.append(package.group(1))
    for f in sorted(glob.glob(LIB_RES + "/*/res/values*/*.xml")):
        xml = open(f, encoding="utf-8").read()
        fixed = dedupe_attrs(xml, defined)
        if fixed != xml:
            open(f, "w", encoding="utf-8").write(fixed)
    if os.path.isdir(T + "/aar-assets-tmp/assets"):
        shutil.rmtree(ASSETS)
        os.rename(T + "/aar-assets-tmp/assets", ASSETS)
    shutil.rmtree(T + "/aar-assets-tmp", ignore_errors=True)

    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
           "-I", FRAMEWORK, "-J", R_OUT, "-F", APK, "-A", ASSETS,
           "--extra-packages", ":".join(p for p in packages if p != APP_PACKAGE)]
    for d in res_dirs:
        cmd += ["-S", d]
    link = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if link.returncode != 0:
        sys.exit("aapt failed:\n" + link.stdout)

    os.makedirs(os.path.dirname(TEST_CONFIG), exist_ok=True)
    with open(TEST_CONFIG, "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.abspath(APK))
        f.write("android_merged_manifest=%s\n" % os.path.abspath(MANIFEST))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)
    open(STAMP, "w").close()


main()

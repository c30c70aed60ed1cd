#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

1. Stages src/main/java into target/staged-src, leaving out the files in build/left-out.txt.
2. Unzips each AAR that maven-dependency-plugin copied to target/aars, and its classes.jar
   and libs/*.jar into target/classes, so kotlinc, javac and Surefire see them.
3. Copies the AARs' res folders through a filter that Debian's aapt v1 can read, then runs
   aapt over the app's and the libraries' resources: R.java for every package and
   target/resources.ap_.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def stage_sources():
    src = os.path.join(BASE, "src", "main", "java")
    dst = os.path.join(TARGET, "staged-src")
    left_out = set()
    with open(os.path.join(BASE, "build", "left-out.txt")) as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                left_out.add(line)
    shutil.rmtree(dst, ignore_errors=True)
    missing = set(left_out)
    for root, _, files in os.walk(src):
        for name in files:
            rel = os.path.relpath(os.path.join(root, name), src)
            if rel in left_out:
                missing.discard(rel)
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(root, name), os.path.join(dst, rel))
    if missing:
        sys.exit("build/left-out.txt names files that don't exist: %s" % sorted(missing))


def unpack_aars():
    """Returns [(package, filtered res dir or None)] of every AAR."""
    libs = []
    classes = os.path.join(TARGET, "classes")
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(TARGET, "aar", name)
        marker = os.path.join(out, ".unpacked")
        if not os.path.exists(marker):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for member in z.namelist():
                            if not member.startswith("META-INF/versions/"):
                                z.extract(member, classes)
            open(marker, "w").close()
        with open(os.path.join(out, "AndroidManifest.xml")) as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        res = os.path.join(out, "res")
        filtered = None
        if os.path.isdir(res) and os.listdir(res):
            filtered = os.path.join(TARGET, "aar-res", name)
            filter_res(res, filtered)
        libs.append((package, filtered))
    return libs


# ---- resource filter for aapt v1 (framework API 29) ----

VERSION_RE = re.compile(r"-v(\d+)(?=-|$)")


def filter_res(src, dst):
    if os.path.exists(dst + ".done"):
        return
    shutil.rmtree(dst, ignore_errors=True)
    macros = {}
    for path in glob.glob(os.path.join(src, "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()):
                macros[m.group(1)] = m.group(2).strip()
    for folder in sorted(os.listdir(src)):
        m = VERSION_RE.search(folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            s = os.path.join(src, folder, name)
            d = os.path.join(dst, folder, name)
            if not name.endswith(".xml"):
                shutil.copy2(s, d)
                continue
            with open(s, encoding="utf-8") as f:
                text = f.read()
            text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda mm: macros.get(mm.group(1), mm.group(0)), text)
            if folder.startswith("values"):
                text = filter_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            with open(d, "w", encoding="utf-8") as f:
                f.write(text)
    open(dst + ".done", "w").close()


def filter_values(text):
    text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<id (name=\"[^\"]+\")\s*/>", r'<item type="id" \1/>', text)
    text = re.sub(r"<id (name=\"[^\"]+\")\s*>\s*</id>", r'<item type="id" \1/>', text)
    text = re.sub(r'<dimen (name="[^"]+")>(-?\d+(?:\.\d+)?%)</dimen>',
                  r'<item \1 type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'<item name="android:lStar">[^<]*</item>', "", text)

    def styleable(m):
        seen = set()
        out = []
        for a in re.finditer(r"<attr\b[^>]*?(?:/>|>.*?</attr>)", m.group(2), flags=re.S):
            attr = a.group(0)
            name = re.search(r'name="([^"]+)"', attr).group(1)
            if name == "android:lStar":
                name = "android_lStar"
                attr = '<attr name="android_lStar"/>'
            if name in seen:
                continue
            seen.add(name)
            if name.startswith("android:"):
                attr = re.sub(r'\s+format="[^"]*"', "", attr)
            out.append(attr)
        return m.group(1) + "\n".join(out) + m.group(3)

    text = re.sub(r"(<declare-styleable\b[^>/]*>)(.*?)(</declare-styleable>)", styleable, text, flags=re.S)
    return text


def run_aapt(libs):
    gen = os.path.join(TARGET, "generated-sources", "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(BASE, "src", "main", "res")]
    for _, res in libs:
        if res:
            cmd += ["-S", res]
    assets = os.path.join(BASE, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    compat = os.path.join(TARGET, "aar-res", "_lstar", "values")
    os.makedirs(compat, exist_ok=True)
    with open(os.path.join(compat, "attrs.xml"), "w") as f:
        # android:lStar (API 31) is unknown to aapt's framework API 29; styleables name this instead.
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
                '  <attr name="android_lStar" format="float"/>\n</resources>\n')
    cmd += ["-S", os.path.dirname(compat)]
    packages = sorted({p for p, _ in libs})
    cmd += ["-I", FRAMEWORK, "-J", gen, "--extra-packages", ":".join(packages),
            "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(cmd, check=True)


def write_test_config():
    props = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(props, exist_ok=True)
    lines = ["android_merged_manifest=" + os.path.join(BASE, "src", "main", "AndroidManifest.xml"),
             "android_resource_apk=" + os.path.join(TARGET, "resources.ap_")]
    assets = os.path.join(BASE, "src", "main", "assets")
    if os.path.isdir(assets):
        lines.append("android_merged_assets=" + assets)
    with open(os.path.join(props, "test_config.properties"), "w") as f:
        f.write("\n".join(lines) + "\n")


if __name__ == "__main__":
    stage_sources()
    run_aapt(unpack_aars())
    write_test_config()

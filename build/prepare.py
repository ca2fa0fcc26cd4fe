#!/usr/bin/env python3
"""Run by Maven in generate-sources (see build/app/pom.xml), with the build folder and the list of files
left out of the build as its arguments.

1. Copies every source file of src/main/java that the list (not-built.txt) does not name, and stubs/lib, to target/src,
   which Kotlin and javac compile.
2. Links src/main/res with the res/ folders of the unpacked AARs (target/aar) through Debian's aapt, against
   Debian's framework-res.apk: target/resources.ap_ and an R class for the application package, for each
   package of this project whose R the code imports, and for each AAR's package.
3. Points Robolectric at those resources (com/android/tools/test_config.properties in target/test-classes).
"""
import os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "build/app/target")
NOT_BUILT = sys.argv[2] if len(sys.argv) > 2 else os.path.join(ROOT, "not-built.txt")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Packages of this project whose R the code uses, beside the application package of the manifest.
OWN_R_PACKAGES = [
    "com.ralranix.agri.operation", "com.ralranix.agri.mapping", "com.ralranix.agri.operation.record",
    "com.ralranix.agri.rtkbasesetting", "com.ralranix.agri.webapp", "com.ralranix.agri.prescription",
    "com.xa.xdk", "com.xa.xdk.gis", "com.ralranix.agri.qrcode", "com.ralranix.argi.log_postman",
    "com.dorravia.support.map.osmdroid.maptool", "com.dorravia.support.design.dialog",
]

# The old support library, whose classes ARouter and the refresh layout call: its resources would clash with
# AndroidX's, and none of the app's code uses them.
CLASSES_ONLY = ("com.android.support-", "android.arch.")


def sync_sources():
    src_root = os.path.join(ROOT, "src/main/java")
    with open(NOT_BUILT) as f:
        left_out = {l.strip() for l in f if l.strip() and not l.startswith("#")}
    out = os.path.join(TARGET, "src")
    wanted = {}
    for base in (src_root, os.path.join(ROOT, "stubs/lib")):
        for d, _, files in os.walk(base):
            for name in files:
                path = os.path.join(d, name)
                rel = os.path.relpath(path, base)
                if base == src_root and rel in left_out:
                    continue
                if name.endswith((".kt", ".java")):
                    wanted[rel] = path
    for d, _, files in os.walk(out):
        for name in files:
            rel = os.path.relpath(os.path.join(d, name), out)
            if rel not in wanted:
                os.remove(os.path.join(d, name))
    for rel, path in wanted.items():
        dest = os.path.join(out, rel)
        if not os.path.exists(dest) or os.path.getmtime(dest) != os.path.getmtime(path) \
                or os.path.getsize(dest) != os.path.getsize(path):
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(path, dest)


def link_resources():
    aar_root = os.path.join(ROOT, "build/aars/target/aar")
    res_dirs, packages = [os.path.join(ROOT, "src/main/res")], []
    for name in sorted(os.listdir(aar_root)) if os.path.isdir(aar_root) else []:
        if name.startswith(CLASSES_ONLY):
            continue
        aar = os.path.join(aar_root, name)
        manifest = os.path.join(aar, "AndroidManifest.xml")
        if os.path.exists(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
            if m and m.group(1) not in packages:
                packages.append(m.group(1))
        res = os.path.join(aar, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
    r_dir = os.path.join(TARGET, "generated-sources/r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
           "-J", r_dir, "-F", os.path.join(TARGET, "resources.ap_"),
           "--extra-packages", ":".join(OWN_R_PACKAGES + packages)]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for res in res_dirs:
        cmd += ["-S", res]
    subprocess.run(cmd, check=True)
    props = os.path.join(TARGET, "test-classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(props), exist_ok=True)
    with open(props, "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
        f.write("android_custom_package=com.ralranix.agri.app\n")
        if os.path.isdir(assets):
            f.write("android_merged_assets=%s\n" % assets)


if __name__ == "__main__":
    # Kotlin compiles every file each time: classes left from files that have since left the build would
    # otherwise still stand on the class path.
    for stale in ("classes", "test-classes"):
        shutil.rmtree(os.path.join(TARGET, stale), ignore_errors=True)
    sync_sources()
    # the stand-ins that tests start (packages stubs.server, stubs.devices) under folders that match their
    # packages, which Kotlin needs to find Java sources
    for stub in ("server", "devices"):
        dest = os.path.join(TARGET, "test-stubs/stubs", stub)
        shutil.rmtree(dest, ignore_errors=True)
        if os.path.isdir(os.path.join(ROOT, "stubs", stub)):
            shutil.copytree(os.path.join(ROOT, "stubs", stub), dest)
    link_resources()

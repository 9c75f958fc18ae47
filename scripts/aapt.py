#!/usr/bin/env python3
"""Build step: unpacks the AARs that Maven copied, links their resources with the app's through
Debian's aapt (v1, against framework-res of API 29), writes R for every package and the resources
apk that Robolectric reads. Usage: aapt.py TARGET_DIR"""
import glob, os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
base = os.path.dirname(target)
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
res_dirs, packages = [], []

for kind, classes in (("aar", "classes"), ("aar-test", "test-classes")):
    for aar in sorted(glob.glob(os.path.join(target, kind, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(target, "aar-res", name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(os.path.join(target, classes))
        manifest = open(os.path.join(out, "AndroidManifest.xml")).read()
        r_txt = os.path.join(out, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(out, "res")):
            res_dirs.append(os.path.join(out, "res"))

# Debian's aapt (v1) stops on a few newer forms in the AAR resources: rewrite the copies.
for res in res_dirs:
    for folder in glob.glob(os.path.join(res, "*")):
        version = re.search(r"-v(\d+)", os.path.basename(folder))
        if version and int(version.group(1)) > 29:
            shutil.rmtree(folder)
            continue
        for path in glob.glob(os.path.join(folder, "*.xml")):
            text = original = open(path, encoding="utf-8").read()
            text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
            text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                          r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            if not os.path.basename(folder).startswith("values"):
                text = text.replace('"@id/', '"@+id/')
            if text != original:
                open(path, "w", encoding="utf-8").write(text)

app = os.path.join(base, "src", "main")
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-I", FRAMEWORK,
           "-M", os.path.join(app, "AndroidManifest.xml"), "-A", os.path.join(app, "assets"),
           "-J", os.path.join(target, "generated-sources", "aapt"), "-F", os.path.join(target, "resources.ap_"),
           "--extra-packages", ":".join(packages), "-S", os.path.join(app, "res")]
for res in res_dirs:
    command += ["-S", res]
os.makedirs(os.path.join(target, "generated-sources", "aapt"), exist_ok=True)
subprocess.run(command, check=True)

# Robolectric finds the app's resources through this file on the test class path.
config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))

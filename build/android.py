#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for here.

explode TARGET: unpack each AAR in TARGET/aars: classes.jar and libs/*.jar into TARGET/classes,
  res/ into TARGET/aar-res/NAME (rewritten where Debian's aapt 1 can't read it), and the
  manifest's package into TARGET/aar-res/NAME/package.
aapt ROOT AARS TARGET: compile ROOT/src/main/res and the AARs' res with aapt into R classes
  (TARGET/generated-sources/r) and TARGET/resources.ap_ (with ROOT/src/main/assets), and write
  the test_config.properties through which Robolectric loads them.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
SCREEN_PACKAGES = ['com.quavoto.editor', 'com.quavoto.listing', 'com.quavoto.preview',
                   'com.quavoto.modeselection', 'com.quavoto.settings']
# The project keeps its own androidx/cardview/R.java, so aapt must not make that one.
OWN_R = {'androidx.cardview'}


def localized(folder):
    first = folder.split('-')[1] if '-' in folder else ''
    return first.startswith('b+') or re.fullmatch(r'[a-z]{2,3}', first) is not None


def rewrite(text):
    # aapt 1 knows no <id name=".."/> element.
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    # nor a format on a styleable's reference to a framework attribute.
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r'\1', text)
    return text


def explode(target):
    classes = os.path.join(target, 'classes')
    res_root = os.path.join(target, 'aar-res')
    shutil.rmtree(res_root, ignore_errors=True)
    for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with z.open(entry) as jar, zipfile.ZipFile(jar) as inner:
                        for member in inner.namelist():
                            if not member.endswith('/') and member != 'META-INF/MANIFEST.MF':
                                inner.extract(member, classes)
                elif entry.startswith('res/') and not entry.endswith('/'):
                    folder = entry.split('/')[1]
                    if localized(folder):
                        continue
                    out = os.path.join(res_root, name, entry)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    data = z.read(entry)
                    if entry.endswith('.xml'):
                        data = rewrite(data.decode('utf-8')).encode('utf-8')
                    with open(out, 'wb') as f:
                        f.write(data)
            package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
            if os.path.isdir(os.path.join(res_root, name, 'res')):
                with open(os.path.join(res_root, name, 'package'), 'w') as f:
                    f.write(package)


def aapt(root, aars, target):
    res_dirs = [os.path.join(root, 'src/main/res')]
    packages = list(SCREEN_PACKAGES)
    for folder in sorted(glob.glob(os.path.join(aars, '*'))):
        if os.path.isfile(os.path.join(folder, 'package')):
            res_dirs.append(os.path.join(folder, 'res'))
            package = open(os.path.join(folder, 'package')).read().strip()
            if package not in OWN_R:
                packages.append(package)
    # aapt 1 wants an id declared before an XML file refers to it with @id/: declare them all.
    ids = set()
    for res in res_dirs:
        for layout in glob.glob(os.path.join(res, '*/*.xml')):
            ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', open(layout, encoding='utf-8').read()))
    extra = os.path.join(target, 'aapt-ids/values')
    os.makedirs(extra, exist_ok=True)
    with open(os.path.join(extra, 'ids.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    res_dirs.append(os.path.dirname(extra))
    r_dir = os.path.join(target, 'generated-sources/r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(target, 'resources.ap_')
    manifest = os.path.join(root, 'src/main/AndroidManifest.xml')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest, '-I', FRAMEWORK, '-A', os.path.join(root, 'src/main/assets'),
               '-J', r_dir, '-F', apk, '--extra-packages', ':'.join(packages)]
    for res in res_dirs:
        command += ['-S', res]
    subprocess.run(command, check=True)
    config = os.path.join(target, 'generated-test-resources/com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.jallaro.tomatotypewriter\n'
                % (os.path.abspath(apk), os.path.abspath(manifest)))


if __name__ == '__main__':
    if sys.argv[1] == 'explode':
        explode(sys.argv[2])
    else:
        aapt(*sys.argv[2:5])

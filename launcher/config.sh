# Sourced by the start scripts: writes $install/configuration/config.ini for the bundles that
# `mvn package` gathered in launcher/target/plugins, and sets $framework and $launcher.
plugins=$here/target/plugins
[ -d "$plugins" ] || { echo "$plugins is missing: run mvn package first" >&2; exit 2; }
: "${WIND_HOME:=$(dirname "$here")/stubs/install}"
export WIND_HOME

# configuration/config.ini: every bundle by reference, the framework's services at level 2, the
# runtime at level 4.
rm -rf "$install/configuration"
mkdir -p "$install/configuration"
bundles=
for jar in "$plugins"/*.jar; do
	case ${jar##*/} in
		org.eclipse.osgi-*) framework=$jar; continue ;;
		org.eclipse.equinox.launcher-*) launcher=$jar; continue ;;
		animal-sniffer-*|commons-logging-*) continue ;;
		org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) level=@2:start ;;
		org.eclipse.core.runtime-*) level=@4:start ;;
		*) level= ;;
	esac
	bundles=$bundles${bundles:+,}reference:file:$jar$level
done
cat > "$install/configuration/config.ini" <<INI
osgi.framework=file:$framework
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
INI


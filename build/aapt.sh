#!/bin/bash
# Generates R for the app's packages from src/main/res, keeping the first commit's resource numbers.
set -e
cd "$(dirname "$0")/.."
python3 build/public_ids.py src/main/java src/main/res target/public-res/values/public.xml
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
	-S src/main/res -S target/public-res -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
	--extra-packages com.teltalio.p2p:com.teltalio.payplugin:com.teltalio.fastpayment:com.teltalio.yjfastpayment:com.teltalio.chinabankfastpayment

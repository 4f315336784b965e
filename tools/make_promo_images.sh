#!/bin/sh
# Flat-colour placeholder images of the promotion overlay (ImageMagick). Run from the project root.
# Sizes are powers of two: icons show their top-left 72x72, feature splashes their top-left screen.
set -e
i=stubs/promo/img
mkdir -p $i assets/promote
convert -size 128x128 xc:'#3a7bd5' PNG24:$i/icon_3.png
convert -size 128x128 xc:'#d5533a' PNG24:$i/icon_4.png
convert -size 128x128 xc:'#3ad57b' PNG24:$i/icon_5.png
convert -size 128x128 xc:'#d5b53a' PNG24:$i/icon_6.png
convert -size 1024x512 xc:'#2f8f5f' -type TrueColor -quality 80 $i/feature_5_l.jpg
convert -size 512x1024 xc:'#2f8f5f' -type TrueColor -quality 80 $i/feature_5_p.jpg
convert -size 1024x512 xc:'#8f6f2f' -type TrueColor -quality 80 $i/feature_6_l.jpg
convert -size 512x1024 xc:'#8f6f2f' -type TrueColor -quality 80 $i/feature_6_p.jpg
convert -size 128x128 xc:'#808080' -type TrueColor -quality 80 assets/promote/null.jpg

#!/usr/bin/env python3
"""Writes the particle definitions (.par) in the format ParticleSystemDef.read takes.
Run from the project root: python3 tools/par.py"""
import struct

OUT = "assets/sogmw/rpg/particle/"
ENDLESS = 2147483647
# name: (image, rate/s, life min, life max (s), life cycle (ms), size from, to, ARGB from, to, velocities)
DEFS = {
    # Flame turret: life 0.4 s / 0.5 s, as the turret aims with offset / 0.4 and / 0.5.
    "PFire": ("particle.png", 40, 0.4, 0.4, 0, 6, 22, 0xFFFFDD44, 0x00FF2200, [(0, 0, 0, 0)]),
    "PFire1": ("particle.png", 30, 0.5, 0.5, 0, 4, 16, 0xFFFFFFAA, 0x00FF6600, [(0, 0, 0, 0)]),
    # Frost turret: velocity = offset * 1.3, so the life is 1 / 1.3 s.
    "PSnow1": ("particle.png", 30, 0.77, 0.77, 0, 4, 12, 0xFFFFFFFF, 0x0088CCFF, [(0, 0, 0, 0)]),
    # Missile smoke trail.
    "PSmoke": ("particle.png", 40, 0.6, 1.0, ENDLESS, 4, 14, 0xC0CCCCCC, 0x00888888, [(-10, 10, -10, 10)]),
}

for name, (img, rate, lmin, lmax, cycle, s0, s1, c0, c1, vels) in DEFS.items():
    b = img.encode("utf-8")
    data = struct.pack(">H", len(b)) + b
    data += struct.pack(">fffiffIIb", rate, lmin, lmax, cycle, s0, s1, c0, c1, len(vels))
    for v in vels:
        data += struct.pack(">ffff", *v)
    with open(OUT + name + ".par", "wb") as f:
        f.write(data)

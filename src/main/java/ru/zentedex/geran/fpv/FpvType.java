/*
 * Defines a fixed set of drone types with their size, speed, range, hit points, slots and motor
 * count. bomber() and fpv() group the types, and MAVIC belongs to neither group.
 */
package ru.zentedex.geran.fpv;

public enum FpvType {
	KOLIBRI("kolibri", "FPV Колiбри", 1.25F, 0.45F, 1.10D, 1200, 4, 1, 4),
	SVAROG("svarog", "FPV Сварог", 1.80F, 0.65F, 1.45D, 2000, 7, 1, 4),
	BABA_YAGA("baba_yaga", "Баба-Яга", 6.00F, 1.80F, 0.38D, 3000, 40, 8, 8),
	MANGAS("mangas", "Мангас", 4.00F, 1.40F, 0.52D, 2400, 28, 4, 6),
	MAVIC("mavic_3_pro", "МАВИК 3 PRO", 0.80F, 0.35F, 0.55D, 4000, 10, 0, 4);

	public final String id;
	public final String title;
	public final float width;
	public final float height;
	public final double speed;
	public final int range;
	public final int hp;
	public final int slots;
	public final int motors;

	FpvType(final String id, final String title, final float width, final float height, final double speed, final int range, final int hp, final int slots, final int motors) {
		this.id = id;
		this.title = title;
		this.width = width;
		this.height = height;
		this.speed = speed;
		this.range = range;
		this.hp = hp;
		this.slots = slots;
		this.motors = motors;
	}

	public boolean bomber() {
		return this == BABA_YAGA || this == MANGAS;
	}

	public boolean fpv() {
		return this == KOLIBRI || this == SVAROG;
	}

	/**
	 * Clamps any ordinal into range instead of throwing, so -3 gives KOLIBRI and 9 gives MAVIC.
	 * Reordering the constants changes which type a sent model number means.
	 */
	public static FpvType of(final int ordinal) {
		return values()[Math.max(0, Math.min(values().length - 1, ordinal))];
	}
}

package com.miberel.almatsurat.model;

/**
 * One row of a dzikir list: its heading (nama), the Arabic text, its Latin transliteration, its
 * translation (artinya) and a note (keterangan), such as "h1" for a heading row.
 */
public class Matsurat {
    private int id;
    private String nama;
    private String arabic;
    private String latin;
    private String artinya;
    private String keterangan;

    public Matsurat(int id, String nama, String arabic, String latin, String artinya, String keterangan) {
        this.id = id;
        this.nama = nama;
        this.arabic = arabic;
        this.latin = latin;
        this.artinya = artinya;
        this.keterangan = keterangan;
    }

    public int getId() {
        return id;
    }

    public String getNama() {
        return nama;
    }

    public String getArabic() {
        return arabic;
    }

    public String getLatin() {
        return latin;
    }

    public String getArtinya() {
        return artinya;
    }

    public String getKeterangan() {
        return keterangan;
    }

    //the whole entry as one text
    public String getText() {
        // Joins heading, Arabic, Latin and translation one per line. The id and keterangan are
        // left out, and a null field appears as the text "null".
        return nama + "\n" + arabic + "\n" + latin + "\n" + artinya;
    }
}

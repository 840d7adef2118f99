/*
 * Keeps a bundled SQLite file and its images in the app's private data directory and reads and
 * writes the Items table. On first use, createDataBase copies storage.db from assets and
 * createDrawable copies a fixed list of PNG assets into a drawable folder. extractHere unpacks
 * update.zip from the app's external Downloads folder. update then moves its PNGs into the
 * drawable folder and runs each line of its .txt files as SQL. Queries go through myDataBase, so
 * openDataBase must be called before any query, and close afterwards.
 */
package com.braravo.android.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataBaseHelper extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "storage.db";
    // Database Table Name
    private static final String TABLE_NAME = "Items";
    // Database file path
    private static String DATABASE_PATH;
    /**
     * Both paths are static and shared by every instance. Each constructor sets them again from
     * the app's data directory.
     */
    private static String DRAWABLE_PATH;
    private final Context mContext;
    /**
     * Set only by openDataBase. Query and update methods use it directly and fail if it was never
     * opened.
     */
    private SQLiteDatabase myDataBase;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
        DATABASE_PATH = mContext.getApplicationInfo().dataDir + "/";
        DRAWABLE_PATH = mContext.getApplicationInfo().dataDir + "/drawable/";

    }

    //Crea la base de datos vacía para que sea reeescrita por nuestro proveedor
    public void createDataBase() {

        // Only the file's existence is checked. A file that is present but empty or out of date is
        // never replaced.
        boolean dbExist = this.checkDataBase();

        if (!dbExist) {
            //Se crea la carpeta para el servicio de datos y después reescribir en la BD
            this.getWritableDatabase();
            try {
                copyDataBase();
            } finally {
                // Runs even if the copy fails, releasing the helper's handle from
                // getWritableDatabase.
                close();
            }
        }
    }

    //Crea el directorio para añadir las imagenes
    public void createDrawable() {

        // Images are copied only when the folder is missing. If the folder already exists, even
        // empty, nothing is copied.
        boolean drawablePath = this.checkDrawableDir();

        if (!drawablePath) {

            this.createDrawablePath();
            try {
                copyDrawable();
            } finally {
                close();
            }
        }
    }

    //Verifica que la BD exista con respecto a las rutas preestablecidas
    private boolean checkDataBase() {
        boolean checkDB = false;

        try {
            String myPath = DATABASE_PATH + DATABASE_NAME;
            File dbfile = new File(myPath);
            checkDB = dbfile.exists();


        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return checkDB;
    }

    private boolean checkDrawableDir() {
        boolean dirExist = false;

        try {
            File dir = new File(DRAWABLE_PATH);
            dirExist = dir.exists();

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return dirExist;
    }

    private void createDrawablePath() {

        try {
            File dir = new File(DRAWABLE_PATH);
            if (!dir.exists()) dir.mkdir();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }

    //Copia y guarda todas las imagenes de assets en nuestra ruta creada
    private void copyDrawable() {

        // Each name must match an asset file. The copies keep these names, which the adapter
        // rebuilds from the item's image value plus ".png".
        String[] images = {"mandala.png", "geisha.png", "pluma.png", "diente_leon.png", "reloj.png", "rosa.png", "corazon.png",
                "animales.png", "cadera.png", "frase.png",
                "infinito.png", "loto.png", "elefante.png", "cruces.png", "muneca.png", "dedos.png",
                "ohana.png", "carpa.png", "calaveras_mexicanas.png", "girasoles.png", "perros.png", "madre_hija.png", "coronas.png", "carpe_diem.png",
                "lis.png", "palomas.png", "cuello.png", "muslo.png", "dragones.png", "hipster.png", "egipcios.png", "tigres.png",
                "parejas.png", "cerezos.png", "sol.png", "ancla.png", "lineas.png", "atrapasuenos.png", "buho.png", "vikingos.png",
                "calaveras.png", "catrinas.png", "nombre.png", "flores.png", "rate.png", "leon.png", "estrella.png", "fe.png", "brujula.png", "lobos.png"};

        for (String tempName : images) {

            // Each image is copied separately, so a missing asset logs its exception and the loop
            // moves on to the next name.
            try {
                InputStream in = mContext.getAssets().open(tempName);
                String newFileName = DRAWABLE_PATH + tempName;

                OutputStream out = new FileOutputStream(newFileName);

                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, so the loop writes only the bytes filled by
                // each read.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                out.close();
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("Las imagenes fueron copiadas");
    }

    //Copia la BD desde la carpeta assets
    private void copyDataBase() {

        try {
            // Abre el archivo de la BD en un stream como entrada
            InputStream myInput = mContext.getAssets().open(DATABASE_NAME);


            //Dirección para poner el stream vacio
            String outFileName = DATABASE_PATH + DATABASE_NAME;

            //Abre el nuevo stream para su manejo
            OutputStream myOutput = new FileOutputStream(outFileName);

            //Toma los bytes del archivo y lo escribe en el stream de salida vacio.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, read);
            }

            //Cierra los stream
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (Exception e) {
            // Deletes the partial copy so checkDataBase returns false next time and the copy is
            // tried again.
            e.printStackTrace();
            new File(DATABASE_PATH + DATABASE_NAME).delete();
        }
        System.out.println("Se copio la BD");
    }

    public void extractHere() {

        // Both paths sit in the app-specific Downloads folder, with extracted files going to its
        // update subfolder.
        String inputZip = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator;
        String outPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "update" + File.separator;

        File downPath = new File(inputZip);

        if (downPath.exists()) {

            File[] files = downPath.listFiles();
            System.out.println("Número de ficheros encontrados: " + files.length);
            for (File file : files) {
                // Only a plain file named update.zip is unpacked. Other files in the folder are
                // ignored.
                if (file.getName().equals("update.zip")) {
                    if (!file.isDirectory()) {
                        System.out.println("Nombre del fichero: " + file.getName());
                        System.out.println("Descomprimiendo.....");
                        try {
                            ZipInputStream zipInput = new ZipInputStream(new FileInputStream(inputZip + file.getName()));
                            ZipEntry entry;
                            while ((entry = zipInput.getNextEntry()) != null) {
                                System.out.println("Nombre del archivo: " + entry.getName());
                                File outFile = new File(outPath);
                                outFile.mkdir();
                                // Omite las entradas que saldrían de la carpeta de destino
                                File entryFile = new File(outPath + entry.getName());
                                // An entry named "../x.png" resolves outside the update folder,
                                // fails the prefix check and is skipped. Adding the separator also
                                // rejects sibling folders whose names only start with "update".
                                if (!entryFile.getCanonicalPath().startsWith(outFile.getCanonicalPath() + File.separator)) {
                                    zipInput.closeEntry();
                                    continue;
                                }
                                // Directory entries are created and then skipped, since they have
                                // no data to write.
                                if (entry.isDirectory()) {
                                    entryFile.mkdirs();
                                    continue;
                                }
                                FileOutputStream output = new FileOutputStream(outPath + entry.getName());
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = zipInput.read(buffer)) > 0) {
                                    output.write(buffer, 0, length);
                                }
                                output.close();
                                zipInput.closeEntry();

                            }
                            zipInput.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Runs whether or not update.zip was found. update itself does nothing unless the
            // update folder exists.
            update();

        } else {

            System.out.println("No se encontró el directorio..");
        }
    }

    private void update() {

        String pathUpdate = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "update" + File.separator;
        String fileUpdate = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "update.zip";

        File updateFile = new File(pathUpdate);
        File updateZip = new File(fileUpdate);
        File newDirectory = new File(DRAWABLE_PATH);

        // Creates the drawable folder if needed so moved PNGs have somewhere to go.
        if (!newDirectory.exists()) newDirectory.mkdir();

        if (updateFile.exists()) {

            File[] files = updateFile.listFiles();
            System.out.println("Número de ficheros encontrados: " + files.length);
            for (File file : files) {
                System.out.println("Nombre del fichero: " + file.getName());
                // PNGs are moved into the drawable folder, replacing any file with the same name.
                // Text files are run as SQL, and other files are left until the folder is deleted.
                if (file.getName().endsWith(".png")) {
                    System.out.println("Copiando fichero...");
                    moveFile(pathUpdate + file.getName(), DRAWABLE_PATH + file.getName());
                } else if (file.getName().endsWith(".txt")) {
                    readFile(pathUpdate + file.getName());
                }
            }
            System.out.println("Eliminar carpeta update recursivamente");
            // Deletes the whole update folder and then update.zip, so the same update is not
            // applied twice.
            deleteRecursive(updateFile);
            deleteRecursive(updateZip);
        }
    }

    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete does not remove a directory that still
        // has contents.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Moves a file by copying its bytes and then deleting the source. The source is kept if the
     * copy throws.
     */
    private void moveFile(String inputFile, String outputFile) {

        InputStream in;
        OutputStream out;

        File fileInput = new File(inputFile);
        File fileOutput = new File(outputFile);

        if (fileInput.exists()) {
            try {
                in = new FileInputStream(fileInput);
                out = new FileOutputStream(fileOutput);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();

                out.close();

                // Finalmente borra el archivo original.
                fileInput.delete();

            } catch (IOException e) {
                e.printStackTrace();
                System.out.println(e.getMessage());
            }
        } else {
            System.out.println("El Fichero/Directorio no existe");
        }
    }

    private void readFile(String path) {

        File file = new File(path);
        BufferedReader br;
        String line;
        List<String> list = new ArrayList<>();

        try {
            FileReader fr = new FileReader(file);
            br = new BufferedReader(fr);
            // Every line is collected, and each one is later run as a single SQL statement.
            while ((line = br.readLine()) != null) {
                System.out.println(line);
                list.add(line);
            }
            br.close();

        } catch (FileNotFoundException e) {
            System.out.println("No se encontro el archivo " + file.getName());
        } catch (IOException e) {
            System.out.println("Error" + e.getMessage());
        }

        try {
            // Runs even if reading failed, in which case the list may be empty and no statement is
            // executed. The database is closed in every case.
            openDataBase();
            addItem(list);
        } catch (Exception e) {

            e.printStackTrace();
        }
        close();
    }

    //Aperturar la BD para r/w en la base de datos
    public void openDataBase() {

        String myPath = DATABASE_PATH + DATABASE_NAME;
        // Opens the copied file directly, not through SQLiteOpenHelper, so the helper's version
        // handling plays no part here.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        myDataBase.isOpen();
    }

    @Override
    public synchronized void close() {

        // Closes both the handle from openDataBase and any handle the helper opened itself.
        if (myDataBase != null)
            myDataBase.close();
        SQLiteDatabase.releaseMemory();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public List<Items> getAllItems() {

        List<Items> items = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_NAME;

        // Columns are read by position, so the table's column order must be ID_ITEM, title,
        // content, image, link, FAVORITE_ITEM.
        Cursor c = myDataBase.rawQuery(selectQuery, null);

        while (c.moveToNext()) {

            Items item = new Items();

            item.setId(c.getInt(0)); //ID_ITEM
            item.setTitle(c.getString(1));
            item.setContent(c.getString(2));
            item.setImage(c.getString(3));
            item.setLink(c.getString(4));
            item.setFavorite(c.getInt(5));

            items.add(item);
        }

        c.close();
        return items;
    }

    public List<Items> getFavorite() {

        List<Items> dataFav = new ArrayList<>();
        // Returns only rows whose FAVORITE_ITEM equals exactly 1.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE FAVORITE_ITEM = 1";

        Cursor c = myDataBase.rawQuery(selectQuery, null);

        while (c.moveToNext()) {

            Items fav = new Items();

            fav.setId(c.getInt(0));
            fav.setTitle(c.getString(1));
            fav.setContent(c.getString(2));
            fav.setImage(c.getString(3));
            fav.setLink(c.getString(4));
            fav.setFavorite(c.getInt(5));

            dataFav.add(fav);
        }

        c.close();
        return dataFav;
    }

    public void setFavoriteItem(int id, int favorite) {

        // The values are joined straight into the SQL text. If no row has this id, nothing
        // changes.
        String updateTable = "UPDATE " + TABLE_NAME + " SET FAVORITE_ITEM = " + favorite + " WHERE ID_ITEM = " + id;
        myDataBase.execSQL(updateTable);

    }

    public int getFavoriteItem(int id) {

        String selectFav = "SELECT * FROM " + TABLE_NAME + " WHERE ID_ITEM = " + id;
        Cursor c = myDataBase.rawQuery(selectFav, null);

        Items item = new Items();

        // With no matching row, the new Items keeps its default favorite value, so 0 is returned.
        // With several matching rows, the last row's value wins.
        while (c.moveToNext()) {

            item.setId(c.getInt(0));
            item.setTitle(c.getString(1));
            item.setContent(c.getString(2));
            item.setImage(c.getString(3));
            item.setLink(c.getString(4));
            item.setFavorite(c.getInt(5));
        }

        c.close();
        return item.getFavorite();
    }

    private void addItem(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            System.out.println("add query: " + list.get(i));
            // Each entry must be one complete statement. A failing statement throws, and the
            // remaining lines are not run.
            myDataBase.execSQL(list.get(i));
        }
    }

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }
}

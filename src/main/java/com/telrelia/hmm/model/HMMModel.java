/*
 * Owns one HMMParam and moves it between memory and files under baseDir. train replaces the
 * parameters with random ones and hands this model to BaumWelch. saveModel and loadModel use a
 * text format whose header is two counts and a blank line, while save and load use Java
 * serialization of the whole HMMParam. File names are appended to baseDir exactly as given, so
 * baseDir must end with a separator.
 */
package com.telrelia.hmm.model;

import com.telrelia.hmm.algorithm.BaumWelch;
import com.telrelia.hmm.corpus.DataProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Random;

public class HMMModel {
    private String baseDir;
    private HMMParam param;

    public HMMModel(String baseDir) {
        this.baseDir = baseDir;
    }
    public HMMModel(String _baseDir, String filename) {
        baseDir = _baseDir;
        loadModel(filename);
    }
    public HMMParam getParam() {
        return param;
    }
    /**
     * Needs param to be set first by train or a load; otherwise this throws NullPointerException.
     */
    public int getNrState() {
        return param.getNrState();
    }
    public int getNrObs() {
        return param.getNrObs();
    }
    private void reset(int nrState, int nrObs) {
        param = new HMMParam(nrState, nrObs);
        param.reset(new Random());
    }
    //normal training
    public void train(int numIter, int nrState, DataProvider dataProvider) {
        // The observation count comes from the data provider, so the width of the emission table
        // matches its symbols.
        reset(nrState, dataProvider.getNrObs());
        BaumWelch bw = new BaumWelch(numIter, this, dataProvider);
        bw.start();
    }

    public void saveModel(String filename) {
        File file = new File(baseDir);
        // Creates the directory tree if it is missing. A directory that cannot be created shows up
        // as FileNotFoundException below.
        if(!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        String filepath = baseDir + filename;
        try {
            PrintWriter writer = new PrintWriter(filepath);
            param.save(writer);
            writer.close();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    public void loadModel(String filename) {
        try (BufferedReader reader = new BufferedReader(new FileReader(baseDir + filename))) {
            // Reads the header written by HMMParam.save: the state count, then the observation
            // count, then a blank line that is skipped here before the tables.
            int nrState = Integer.parseInt(reader.readLine());
            int nrObs = Integer.parseInt(reader.readLine());
            reader.readLine();
            param = new HMMParam(nrState, nrObs);
            param.load(reader);
        } catch(IOException e) {
            // Any read failure leaves the model with no parameters rather than half-loaded ones. A
            // malformed count line throws NumberFormatException, which is not caught here.
            param = null;
            e.printStackTrace();
        }
    }
    public void update(HMMParam expectedParam) {
        param.update(expectedParam);
    }

    public void save(String filename) {
        File file = new File(baseDir);
        if(!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        String filepath = baseDir + filename;
        try (
            FileOutputStream oStream = new FileOutputStream(new File(filepath));
            ObjectOutputStream so = new ObjectOutputStream(oStream)) {
            so.writeObject(param);
        } catch (IOException e) {
            System.out.println("Save model to binary file fails");
            e.printStackTrace();
        }
    }
    public void load(String filename) {
        String filepath = baseDir + filename;
        try (FileInputStream inStream = new FileInputStream(new File(filepath));
            ObjectInputStream oStream = new ObjectInputStream(inStream)) {
            param = (HMMParam) oStream.readObject();
        } catch (IOException e) {
            param = null;
            System.out.println("Load model from binary file fails");
        } catch (ClassNotFoundException e) {
            // In this case param keeps whatever it held before the call.
            System.out.println("HMMParam Class not found");
        }
    }
}

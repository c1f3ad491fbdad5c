package kpir.gener;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.menu.DefaultMenuActionFunction;

public class RunGenerRaport extends DefaultMenuActionFunction {
  ReadOnlyRecord generatedData;
  GManager manager;

  public void run() {
    //parametr oznaczajacy kod deklaracji/raportu
    run(args.getString("CODE"));
  }

  protected void run(String code) {
    //uruchomienie raportu
    manager = new GManager();
    // true marks this as the first run.
    countDeclaration(true, code);
  }

  /**
   * Metoda obslugi sprawdza rekord danych, nastepnie oblicza deklaracje nastepuje kopiowanie rekordu danych,
   * dalsze sprawdzanie i wyswietlenie formularza.
   */
  public void countDeclaration (boolean ifFirst, String code) {
    Record declarationData; // rekord zliczony z java
    Record personData; // dane osob. i firmowe
    try {
      // An early return here still passes through finally, so the manager is disposed.
      if (!manager.generate(code, mp, ifFirst)) return;
      declarationData = manager.getRecords(); // sciaga rekord z danymi
      personData = new Record(KpirConsts.getOwnerParams());
      // Owner and firm data are merged into the declaration record before the money conversion, so
      // both end up in one record.
      personData.copyTo(declarationData);
      declarationData = manager.convertMoneyToDouble(declarationData); //konwersja MoneyValue -> double
      // deklaracja jest wyswietlana, gdy znaleziono poprzednia deklaracje lub uzytkownik to potwierdzi
      if (manager.checkLastDeclararion() || manager.askQuestion() ) {
        generatedData = manager.displayDeclaration(declarationData); /// zwraca rekord z danymi do archiwum,  wyswietla wydruk
        // A null result means nothing is archived and the negative confirmation is shown.
        if (generatedData != null) {
          manager.copyToArch(generatedData); // zapis do archiwum
          manager.showConfirmMessage(true);
        }
        else {
          manager.showConfirmMessage(false);
        }
      }
    }
    finally {
      manager.dispose();
    }
  }
}
